/*
 * Package-private single-method listener that receives one String.
 */
package com.sysania.fridaylock.geo;

interface MessageCallback {
    void onMessage(String str);
}
