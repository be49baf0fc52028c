/*
 * Immutable value holding one Wi-Fi scan entry's channel, rssi and ssid, set once in the
 * constructor and exposed only through getters, with no setters or equality override.
 */
package com.sysania.fridaylock.models;

@SuppressWarnings("unused")
public class LockWifiScanResult extends ConvertModel {
    private final int channel;
    private final int rssi;
    private final String ssid;

    public LockWifiScanResult(int channel, int rssi, String ssid) {
        this.channel = channel;
        this.rssi = rssi;
        this.ssid = ssid;
    }

    public int getChannel() {
        return channel;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }
}
