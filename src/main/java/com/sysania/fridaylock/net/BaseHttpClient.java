package com.sysania.fridaylock.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

abstract class BaseHttpClient {

    /**
     * Each call builds a new OkHttpClient with its own connection pool. Subclass setup runs before
     * the shared settings below.
     */
    OkHttpClient createClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureBuilder(builder);
        // 20 second timeouts
        builder.a(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        return builder.build();
    }

    protected abstract void configureBuilder(OkHttpClient.Builder builder);
}
