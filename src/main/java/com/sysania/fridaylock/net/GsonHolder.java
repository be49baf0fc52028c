package com.sysania.fridaylock.net;

public final class GsonHolder {
    private static com.google.gson.Gson gson;

    /**
     * Synchronized so concurrent first callers build one shared instance; no builder options are
     * set.
     */
    public synchronized static com.google.gson.Gson getGson() {
        if (gson == null) {
            com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
            gson = builder.create();
        }

        return gson;
    }

}
