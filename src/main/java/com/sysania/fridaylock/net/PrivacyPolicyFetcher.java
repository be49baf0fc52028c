/*
 * Downloads the privacy policy text from the session's target API, stores it in the session
 * service and reports the result to an optional PolicyCallback. The request blocks, so
 * downloadPrivacyPolicy must run off the main thread, because Android rejects network calls there.
 */
package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PrivacyPolicyFetcher extends BaseHttpClient {
    private static final String LOG_TAG = "k";

    private final PolicyCallback callback;

    public interface PolicyCallback {
        void onSuccess();
        void onFailure();
    }

    public PrivacyPolicyFetcher(final PolicyCallback callback) {
        this.callback = callback;
    }

    public void downloadPrivacyPolicy() {
        final Request request = new Request.Builder()
                .url(App.getSessionService().getTargetApi() + "/privacy_policy/")
                .build();
        final OkHttpClient client = createClient();
        try {
            final Response response = client.newCall(request).execute();
            // A non-2xx status is turned into an exception so that it takes the same failure path
            // as a network error.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code - " + response);
            }
            App.getSessionService().setExtraPolicy(new String(response.body().bytes()));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // When a callback is set, a failure goes only to onFailure and is not logged.
            if (callback != null) {
                callback.onFailure();
            } else {
                Logger.logErrorException(LOG_TAG, "", e);
            }
        }
    }

    @Override
    protected void configureBuilder(final OkHttpClient.Builder builder) {

    }
}
