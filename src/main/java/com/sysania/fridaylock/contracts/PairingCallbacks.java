package com.sysania.fridaylock.contracts;

/**
 * Pairing hooks. onPairingCode passes the pairing code as a string.
 */
public interface PairingCallbacks {

    void onPairingStart();

    void onPairingSuccess();

    void onPairingCode(String pairingCode);

    void onPairingCancel();

    void onPairingFailed();

    void onPairingRetry();

}
