package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.PrefKeys;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

// Adds the JSON accept header and the session token to every request
class HeaderInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        // The token is read from the session service on each request, so a new login applies to
        // the next call without rebuilding the client.
        aa request = chain.a().e()
                .b("Accept", "application/json")
                .b(PrefKeys.HEADER_TOKEN.toString(), App.getSessionService().getAuthToken())
                .a();
        return chain.a(request);
    }
}
