/*
 * Exactly one method runs per operation, with the result bytes on success.
 */
package com.sysania.fridaylock.utils.crypto;

/**
 * Result of CryptoManager.encryptAsync or decryptAsync.
 */
public interface CryptoCallback {

    void onSuccess(byte[] result);

    void onFailure();
}
