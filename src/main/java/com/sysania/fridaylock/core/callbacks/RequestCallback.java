package com.sysania.fridaylock.core.callbacks;

/**
 * Receives status codes, messages, boolean prompts, raw data and errors; onError and onFailure are
 * separate.
 */
public interface RequestCallback {

    void onStatus(int i, StatusCallback callback);

    void onStatusMessage(int i, String msg, StatusCallback callback);

    void onError(String error);

    void onBooleanResult(String msg, BooleanCallback callback);

    void onData(byte[] data);

    void onFailure(String error);
}
