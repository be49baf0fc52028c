/*
 * The SSID is fixed at construction and has no setter. The password is set later, and setPassword
 * does not call notifyChange.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;

/**
 * The network chosen for the lock and the password typed for it.
 */
public class WifiData extends BaseObservable {
    private String ssid;
    private String password;

    public WifiData(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
