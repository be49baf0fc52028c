package com.sysania.fridaylock.core.callbacks;

/**
 * Lock records and lock messages on the server: delete, update and add a lock, fetch the
 * messages held for a lock, pass one to the lock, and send a raw lock message to the server.
 */
public interface RequestCallback {

    void requestSimple(int lockId, StatusCallback callback);

    void requestWithMessage(int lockId, String json, StatusCallback callback);

    void fetchMessages(String lockPublicKey);

    void checkConversion(String json, BooleanCallback callback);

    void sendEnvelope(byte[] data);

    void handleMessage(String data);
}
