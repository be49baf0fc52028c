/*
 * Package-private listener interface whose single method, onDone, takes no arguments.
 */
package com.sysania.fridaylock.geo;

interface DoneCallback {
    void onDone();
}
