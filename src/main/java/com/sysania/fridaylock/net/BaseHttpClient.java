package com.sysania.fridaylock.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

abstract class BaseHttpClient {

    /**
     * Each call builds a new OkHttpClient with its own connection pool. Subclass setup runs after
     * the shared settings below, so a subclass can override them.
     */
    OkHttpClient createClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 20 second timeouts
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        configureBuilder(builder);
        return builder.build();
    }

    protected abstract void configureBuilder(OkHttpClient.Builder builder);
}
