/*
 * Reports how long Bluetooth GATT discovery took as an analytics event. The value string combines
 * the elapsed time, the device maker and model, and the Android release. A null gatt or device
 * skips reporting entirely. The same key and value are sent both to Firebase Analytics as
 * discover_time and through the event calls in logDiscoverTime.
 */
package com.sysania.fridaylock.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.sysania.fridaylock.core.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DiscoverTimeLogger {
    private static Pair<String, String> buildDiscoverPair(BluetoothGatt bluetoothGatt, long milis) {
        return bluetoothGatt == null || bluetoothGatt.getDevice() == null
            ? null
            : new Pair<>("Overview", formatSeconds(milis) + " " + getDeviceName() + " (" + Build.VERSION.RELEASE + ")");
    }

    @SuppressLint("DefaultLocale")
    private static String formatSeconds(long milis) {
        return String.format(" < %.1f s", roundSeconds(milis));
    }

    private static double roundSeconds(long milis) {
        return Math.round((double) (milis / 1000) * 2) / 2.0;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model name already starts with it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Unlike AppUtils.capitalize, null gives an empty string, and an already upper-case first
        // letter returns the same string.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void logDiscoverTime(BluetoothGatt bluetoothGatt, long millis) {
        Pair<String, String> discover = buildDiscoverPair(bluetoothGatt, millis);
        if (discover != null) {
            String key = discover.first;
            String value = discover.second;
            com.a.a.a.k event = new com.a.a.a.k("Discover time");
            event.a(key, value);
            com.a.a.a.a_2.c().a(event);
            // Bundle sized for its single key-value pair.
            Bundle params = new Bundle(1);
            params.putString(key, value);
            FirebaseAnalytics.getInstance(App.getInstance()).logEvent("discover_time", params);
        }
    }
}
