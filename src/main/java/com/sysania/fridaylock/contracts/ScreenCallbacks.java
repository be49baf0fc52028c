/*
 * Screen hooks for start, stop and a refresh request.
 */
package com.sysania.fridaylock.contracts;

public interface ScreenCallbacks {

    void onStart();

    void onStop();

    void onRefresh();

}
