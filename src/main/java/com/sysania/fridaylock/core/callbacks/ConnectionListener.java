/*
 * Two notifications, one when a connection is made and one when lost.
 */
package com.sysania.fridaylock.core.callbacks;

public interface ConnectionListener {

    void onConnected();

    void onDisconnected();
}
