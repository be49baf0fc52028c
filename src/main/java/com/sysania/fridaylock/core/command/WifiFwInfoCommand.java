/*
 * Reads the lock's Wi-Fi firmware version over two calls of execute(). The first call sends a
 * retry request. Any later call sends the firmware info request, or completes at once for app
 * versions of 92 or lower. A type 265 reply stores the current version on the device and
 * completes.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiFWInfoResponse;
import com.sysania.fridaylock.models.WifiFwInfo;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

/**
 * Command which queries version of locks Wifi firmware
 */
public class WifiFwInfoCommand extends LockCommand {
    /**
     * Makes the first execute() send only the retry request; it is never reset, so a rerun of the
     * same object skips that step.
     */
    private boolean firstRun = true;

    public WifiFwInfoCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    @Override
    protected void onResponse(Bundle info) {
        if (isMessageType265(info)) {
            WifiFWInfoResponse response = WifiFWInfoResponse.from(info);
            device.setWifiVersion(response.getCurrentVersion());
            complete();
        }
    }

    @Override
    protected void execute() {
        if (firstRun) {
            firstRun = false;
            MessageDispatcher.sendRetryRequest();
        } else {
            // only application versions above 92 answer the firmware info request
            if (device.getAppVersion() > 92) {
                MessageDispatcher.sendWifiFirmwareUpdate(new WifiFwInfo());
            } else {
                complete();
            }
        }
    }
}
