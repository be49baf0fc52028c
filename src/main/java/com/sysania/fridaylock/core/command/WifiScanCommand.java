/*
 * Asks the lock to scan for Wi-Fi networks: execute() sends a config query, each type 267 message
 * adds one network, and a type 2 reply to 266 hands the collected list to the device and
 * completes.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockWifiScanResult;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

import java.util.ArrayList;

/**
 * Command which performs locks Wifi scan
 */
public class WifiScanCommand extends LockCommand {
    /**
     * Never cleared, so results keep adding up if the same object runs again.
     */
    private ArrayList<LockWifiScanResult> scanResults = new ArrayList<>();

    public WifiScanCommand(Lock item, ConnectionCallback callback) {
        super(item, callback);
    }

    @Override
    protected void onResponse(Bundle info) {
        if (isResponseTo266(info) && isMessageType2(info)) {
            device.setScannedList(scanResults);
            complete();
        } else if (isMessageType267(info)) {
            addScanResult(info);
        }
    }

    private void addScanResult(Bundle info) {
        scanResults.add(new LockWifiScanResult(getChannel(info), getRssi(info), getSsid(info)));
    }

    private int getChannel(Bundle info) {
        // Reads the byte as unsigned, so 0xC4 becomes 196 rather than -60; a missing key gives 0.
        return info.containsKey("EXTRA_DEBUG_CHANNEL")
                ? info.getByte("EXTRA_DEBUG_CHANNEL") & 0xFF : 0;
    }

    private int getRssi(Bundle info) {
        // Same unsigned read as the channel; a missing key gives 0.
        return info.containsKey("EXTRA_DEBUG_RSSI")
                ? info.getByte("EXTRA_DEBUG_RSSI") & 0xFF : 0;
    }

    private String getSsid(Bundle info) {
        // A missing SSID key gives an empty string.
        return info.containsKey("EXTRA_DEBUG_SSID")
                ? info.getString("EXTRA_DEBUG_SSID") : "";
    }

    @Override
    protected void execute() {
        MessageDispatcher.sendConfigQuery();
    }
}
