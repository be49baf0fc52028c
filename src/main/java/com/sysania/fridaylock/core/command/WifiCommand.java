/*
 * Sends the factory query 3500 ms after each execute and completes once a type-271 reply reports
 * Wi-Fi OK. A non-OK reply retries while retries lasts, so up to five extra queries follow the
 * first before it fails with that state's text.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.WifiState;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

public class WifiCommand extends WifiStatusCommand {
    private int retries = 5;

    public WifiCommand(Lock lockDevice, ConnectionCallback listener) {
        super(lockDevice, listener);
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (isMessageType271(bundle)) {
            if (getWifiStatus(bundle) != WifiState.OK.ordinal()) {
                if (retries > 0) {
                    retries--;
                    execute();
                } else {
                    onFailure(WifiState.from(getWifiStatus(bundle)).getValue());
                }
            } else {
                updateWifiStatus(bundle);
                complete();
            }
        }
    }

    @Override
    protected void execute() {
        handler.postDelayed(MessageDispatcher::sendFactoryQuery, 3500L);
    }
}
