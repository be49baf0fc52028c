/*
 * Lists Wi-Fi states with readable labels and maps a numeric code to a state by its declaration
 * position.
 */
package com.sysania.fridaylock.utils;

public enum WifiState {
    UNUSED      ("Unused"),
    UNKNOWN     ("Unknown"),
    DISABLED    ("Disabled"),
    OK          ("Ok"),
    SEND_FAILED ("Send failed"),
    AP_NOT_FOUND("Access point not found"),
    AUTH_FAILED ("Authentication failed"),
    CONNECT_FAILED("Connect failed"),
    DISCONNECTED("Disconnected"),
    TIMEOUT     ("Timeout"),
    ERROR       ("Error"),
    INCORRECT_FW ("Incorrect wifi firmware");

    private final String value;

    WifiState(String value) {
        this.value = value;
    }

    public static WifiState from(short value) {
        // The code indexes the constants in order, so 3 gives OK and 12 or more gives UNKNOWN;
        // reordering the constants changes the mapping.
        return (WifiState.values().length > value) ? (WifiState.values()[value]) : (UNKNOWN);
    }

    public String getValue() {
        return value;
    }
}
