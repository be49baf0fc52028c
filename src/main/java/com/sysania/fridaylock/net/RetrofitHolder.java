/*
 * Keeps one Retrofit-backed RestAPI and its OkHttpClient in static fields, so every holder
 * instance shares them. getApi builds both lazily, and reset rebuilds them for the current target
 * address.
 */
package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.App;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitHolder extends BaseHttpClient {
    private static RestAPI api = null;
    private static OkHttpClient client = null;

    public RestAPI getApi() {
        if (api == null) {
            createApi();
        }

        return api;
    }

    void reset() {
        if (api != null) {
            api = null;
        }
        createApi();
    }

    // Cancels every queued and running call of the current API.
    void cancelAll() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    private void createApi() {
        // The client is stored as a side effect here so that cancelAll can reach the dispatcher of
        // the client built most recently; calls on a client that reset has replaced are not
        // cancelled.
        api = new Retrofit.Builder()
                .baseUrl(App.getSessionService().getTargetApi())
                .client(client = createClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestAPI.class);
    }

    @Override
    protected void configureBuilder(final OkHttpClient.Builder builder) {
        builder.addInterceptor(new HeaderInterceptor());
    }
}
