/*
 * Listener told when the Google API client connects or fails, with the failure's result and
 * message.
 */
package com.sysania.fridaylock.geo.playservices;

import com.google.android.gms.common.ConnectionResult;

public interface PlayServicesCallback {
    void onConnected();

    void onConnectionFailed(ConnectionResult connectionResult, String str);
}
