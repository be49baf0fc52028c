/*
 * Reads the lock's Wi-Fi status: execute() sends a factory query, and the type 271 reply is stored
 * on the device as a WifiResult. The command then completes or, if the status is the
 * incorrect-firmware state, fails with that state's text.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.WifiResult;
import com.sysania.fridaylock.utils.WifiState;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

/**
 * Command which queries locks Wifi status information
 */
public class WifiStatusCommand extends LockCommand {

    public WifiStatusCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    @Override
    protected void onResponse(Bundle info) {
        if (isMessageType271(info)) {
            updateWifiStatus(info);
            // Compared with the enum's ordinal; the status is already stored on the device before
            // onFailure runs.
            if (getWifiStatus(info) == WifiState.INCORRECT_FW.ordinal()) {
                onFailure(WifiState.INCORRECT_FW.getValue());
            } else {
                complete();
            }
        }
    }

    void updateWifiStatus(Bundle info) {
        device.setWifiStatus(new WifiResult(WifiState.from(getWifiStatus(info)), getSent(info), getReceived(info)));
    }

    short getWifiStatus(Bundle info) {
        // Keeps only the low 8 bits, so 0x0105 gives 5; a missing key gives 0.
        return (short) (info.containsKey("EXTRA_WIFI_STATUS") ? info.getShort("EXTRA_WIFI_STATUS") & 0xFF : 0);
    }

    private int getSent(Bundle info) {
        // Also masked to 8 bits, so 300 gives 44.
        return (info.containsKey("EXTRA_WIFI_SENT") ? info.getInt("EXTRA_WIFI_SENT") & 0xFF : 0);
    }

    private int getReceived(Bundle info) {
        // Unlike the sent count, the full int is kept.
        return (info.containsKey("EXTRA_WIFI_RECEIVED") ? info.getInt("EXTRA_WIFI_RECEIVED") : 0);
    }

    @Override
    protected void execute() {
        MessageDispatcher.sendFactoryQuery();
    }
}
