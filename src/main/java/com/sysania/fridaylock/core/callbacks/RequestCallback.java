package com.sysania.fridaylock.core.callbacks;

/**
 * Receives status codes, messages, boolean prompts, raw data and errors; onError and onFailure are
 * separate.
 */
public interface RequestCallback {

    void requestSimple(int i, StatusCallback callback);

    void requestWithMessage(int i, String msg, StatusCallback callback);

    void fetchMessages(String error);

    void checkConversion(String msg, BooleanCallback callback);

    void sendEnvelope(byte[] data);

    void handleMessage(String error);
}
