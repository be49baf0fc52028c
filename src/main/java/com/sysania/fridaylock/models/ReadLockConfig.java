/*
 * Fills lock settings from device reads. Each setting takes one call to parse, where the index
 * chooses which field the raw bytes set.
 */
package com.sysania.fridaylock.models;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Lock configuration values read from the device
 */
public class ReadLockConfig extends ConvertModel {

    private boolean isAutoLockEnabled;
    private int relockTimeout;
    private int hardness;

    private String wifiSSID;
    private String wifiPASS;

    private short lockedAngle;
    private short unlockedAngle;
    private short motorStall;

    public int getRelockTimeout() {
        return relockTimeout;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public String getWifiPASS() {
        return wifiPASS;
    }

    public short getLockedAngle() {
        return lockedAngle;
    }

    public short getUnlockedAngle() {
        return unlockedAngle;
    }

    public short getMotorStall() {
        return motorStall;
    }

    public boolean isAutoLockEnabled() {
        return isAutoLockEnabled;
    }

    public int getHardness() {
        return hardness;
    }

    /**
     * ByteBuffer reads big-endian, so a short from bytes 0x01 0x2C is 300. Indices outside 1 to 8
     * are ignored, and a numeric case given too short an array throws BufferUnderflowException.
     */
    public void parse(int index, byte[] response) {
        ByteBuffer lengthBuf = ByteBuffer.wrap(response);
        switch (index) {
            case 1:
                // The first byte is read unsigned, and only the value 1 enables auto-lock.
                isAutoLockEnabled = (lengthBuf.get() & 0xFF) == 1;
                break;
            case 2:
                // Read as an unsigned byte, so 0xC8 gives 200 rather than -56.
                relockTimeout = lengthBuf.get() & 0xFF;
                break;
            case 3:
                // The SSID bytes lose their trailing zero padding before decoding with the
                // platform charset. The password bytes are decoded as given.
                wifiSSID = new String(trim(response));
                break;
            case 4:
                wifiPASS = new String(response);
                break;
            case 5:
                lockedAngle = lengthBuf.getShort();
                break;
            case 6:
                unlockedAngle = lengthBuf.getShort();
                break;
            case 7:
                motorStall = lengthBuf.getShort();
                break;
            case 8:
                // Subtraction binds tighter than the mask, so the signed byte is subtracted from
                // 99 and the result masked to 0 to 255; a byte of 10 gives 89.
                hardness = 99 - lengthBuf.get() & 0xFF;
                break;
            default:
                break;
        }
    }

    // Drops trailing zero bytes
    private byte[] trim(byte[] bytes) {
        // An all-zero array leaves i at -1 and yields an empty array.
        int i = bytes.length - 1;
        while (i >= 0 && bytes[i] == 0) {
            --i;
        }

        return Arrays.copyOf(bytes, i + 1);
    }
}
