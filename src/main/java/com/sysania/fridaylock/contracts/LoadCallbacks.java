package com.sysania.fridaylock.contracts;

/**
 * Load hooks that report the start, success and failure of a load.
 */
public interface LoadCallbacks {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();

}
