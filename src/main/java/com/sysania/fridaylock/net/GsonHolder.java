package com.sysania.fridaylock.net;

public final class GsonHolder {
    private static com.google.gson.f gson;

    /**
     * Synchronized so concurrent first callers build one shared instance; no builder options are
     * set.
     */
    public synchronized static com.google.gson.f getGson() {
        if (gson == null) {
            com.google.gson.g builder = new com.google.gson.g();
            gson = builder.a();
        }

        return gson;
    }

}
