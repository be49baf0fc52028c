/*
 * Accumulates transfer progress and gates repeated attempts by code, with different rules
 * depending on whether a device is connected.
 */
package com.sysania.fridaylock.utils;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.DeviceModel;

public class ThrottleCounter {
    private long total;
    private long done;

    private int lastCode;
    private int attempts;
    private long lastResetTime;

    public void addTotal(int total) {
        this.total += total;
    }

    public void addDone(int done) {
        this.done += done;
    }

    public int percent(int donePercent) {
        // donePercent/100 is integer division, so it adds to done only once it reaches 100: done
        // 3, total 10, donePercent 50 give 3 * 100 / 10 = 30. total must be non-zero.
        return (int)((done + donePercent/100) * 100 / total);
    }

    public boolean shouldAllow(int code) {
        DeviceModel deviceModel = ConnectionManager.getInstance().getConnectedDevice();
        if (deviceModel != null) {
            // The same code passes twice and is then refused until reset(); a different code
            // always passes and becomes the new last code.
            if (attempts < 2 || lastCode != code) {
                lastCode = code;
                attempts++;
                return true;
            }
        }
        else {
            // lastResetTime starts at 0, so while no device is connected nothing passes until
            // reset() has been called, and then only for 120000 ms.
            if (System.currentTimeMillis() - lastResetTime < 120000) {
                return true;
            }
        }

        return false;
    }

    public void reset() {
        lastResetTime = System.currentTimeMillis();
        attempts = 0;
    }
}
