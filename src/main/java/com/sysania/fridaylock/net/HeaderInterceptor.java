/*
 * Reads the token from the session service on each request, so a changed token applies without
 * rebuilding the client.
 */
package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.PrefKeys;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// Adds the JSON accept header and the session token to every request
class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header(PrefKeys.HEADER_TOKEN.toString(), App.getSessionService().getHeaderToken())
                .build();
        return chain.proceed(request);
    }
}
