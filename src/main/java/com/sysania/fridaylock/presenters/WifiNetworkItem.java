/*
 * Turns a lock's Wi-Fi scan results into a display list: buildList keeps one item per SSID with
 * the highest RSSI and sorts the items from strongest to weakest signal. Each item wraps its scan
 * result and shows "Undefined" in place of a null or empty SSID.
 */
package com.sysania.fridaylock.presenters;

import android.text.TextUtils;

import com.sysania.fridaylock.models.ConvertModel;
import com.sysania.fridaylock.models.LockWifiScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WifiNetworkItem extends ConvertModel {

    private final LockWifiScanResult scanResult;

    private WifiNetworkItem(LockWifiScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public static List<WifiNetworkItem> buildList(ArrayList<LockWifiScanResult> scanResults) {
        // one entry per SSID, keeping the strongest signal
        HashMap<String, WifiNetworkItem> uniqueNetworks = new HashMap<>();
        for (LockWifiScanResult scanResult : scanResults) {
            addStrongest(uniqueNetworks, scanResult);
        }

        List<WifiNetworkItem> networkItems = new ArrayList<>(uniqueNetworks.values());
        sortByRssi(networkItems);

        return networkItems;
    }

    // strongest signal first
    private static void sortByRssi(List<WifiNetworkItem> networkItems) {
        if (networkItems == null) {
            return;
        }
        // Higher RSSI sorts first: -40 against -70 gives -1, so -40 comes before -70; equal values
        // give 0 and keep their order, as Collections.sort is stable.
        Collections.sort(networkItems, (lhs, rhs) -> {
            int order = 0;
            if (lhs.getRssi() == rhs.getRssi()) {
                order = 0;
            } else if (rhs.getRssi() < lhs.getRssi()) {
                order = -1;
            } else if (lhs.getRssi() < rhs.getRssi()) {
                order = 1;
            }
            return order;
        }
        );
    }

    private static void addStrongest(HashMap<String, WifiNetworkItem> uniqueNetworks, LockWifiScanResult scanResult) {
        // HashMap accepts a null key, so all results with a null SSID share one entry.
        if (uniqueNetworks.containsKey(scanResult.getSsid())) {
            WifiNetworkItem existing = uniqueNetworks.get(scanResult.getSsid());
            // Replaces only on a strictly stronger signal: for one SSID at -70 then -50 the -50
            // result is kept, while a tie keeps the first one seen.
            if (existing.getRssi() < scanResult.getRssi()) {
                uniqueNetworks.put(scanResult.getSsid(), new WifiNetworkItem(scanResult));
            }
        } else {
            uniqueNetworks.put(scanResult.getSsid(), new WifiNetworkItem(scanResult));
        }
    }

    private int getRssi() {
        return scanResult.getRssi();
    }

    public String getDisplaySsid() {
        return TextUtils.isEmpty(scanResult.getSsid()) ? "Undefined" : scanResult.getSsid();
    }
}
