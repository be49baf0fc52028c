/*
 * Carries a Wi-Fi transfer state with sent and total counts; only the state has a getter.
 */
package com.sysania.fridaylock.utils;

public class WifiResult {
    private WifiState state;
    private int total;
    private int sent;

    public WifiResult(WifiState wifiState, int sent, int total) {
        this.state = wifiState;
        this.sent = sent;
        this.total = total;
    }

    public WifiState getState() {
        return state;
    }
}
