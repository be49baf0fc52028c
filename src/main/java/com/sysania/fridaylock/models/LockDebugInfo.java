/*
 * Copies lock debug values out of a response Bundle into fixed-width fields and formats them as a
 * multi-line text block. fromResponse is the only member that fills the fields; a missing key
 * leaves that field 0.
 */
package com.sysania.fridaylock.models;

import android.os.Bundle;

public class LockDebugInfo {

    private int resetReason;
    private int currentTime;
    private int resetTime;
    private byte initialized;
    private short revs;
    private short angle;
    private short gyro;
    private short lockedAngle;
    private short unlockedAngle;

    /**
     * Each read uses the getter matching the field's width, so a value stored under a key with
     * another type also falls back to 0.
     */
    public static LockDebugInfo fromResponse(Bundle b) {
        LockDebugInfo debugInfo = new LockDebugInfo();
        debugInfo.resetReason = b.getInt("EXTRA_DEBUG_RESET_REASON", 0);
        debugInfo.currentTime = b.getInt("EXTRA_DEBUG_CURRENT_TIME", 0);
        debugInfo.resetTime = b.getInt("EXTRA_DEBUG_RESET_TIME", 0);
        debugInfo.initialized = b.getByte("EXTRA_DEBUG_INITIALIZED", (byte) 0);

        debugInfo.revs = b.getShort("EXTRA_DEBUG_REVS", (short) 0);
        debugInfo.angle = b.getShort("EXTRA_DEBUG_ANGLE", (short) 0);
        debugInfo.gyro = b.getShort("EXTRA_DEBUG_GYRO", (short) 0);
        debugInfo.lockedAngle = b.getShort("EXTRA_DEBUG_LOCKED_ANGLE", (short) 0);
        debugInfo.unlockedAngle = b.getShort("EXTRA_DEBUG_UNLOCKED_ANGLE", (short) 0);

        return debugInfo;
    }

    /**
     * Only the three angle values have getters, and these are package-private; the other fields
     * can be read only through readable().
     */
    short getAngle() {
        return angle;
    }

    short getLockedAngle() {
        return lockedAngle;
    }

    short getUnlockedAngle() {
        return unlockedAngle;
    }

    /**
     * Each line starts with a newline and the text ends with one, so the block can be appended
     * directly after other text.
     */
    public String readable() {
        return  "\n Reset reason     : " + resetReason +
                "\n Current time      : " + currentTime +
                "\n Reset time         : " + resetTime +
                "\n Initialized           : " + initialized +
                "\n Revs                    : " + revs +
                "\n Angle                  : " + angle +
                "\n Gyro                    : " + gyro +
                "\n Locked angle     : " + lockedAngle +
                "\n Unlocked angle : " + unlockedAngle +
                "\n";
    }
}
