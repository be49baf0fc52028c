/*
 * Thin wrappers over android.util.Log. Because AppUtils.isDebugMode returns false, error, info,
 * warning and debug messages are RSA-encrypted by RsaCipher and written under one fixed tag, which
 * drops the caller's tag; the other branch keeps both tag and text. logErrorException always logs
 * in plain form along with the throwable.
 */
package com.sysania.fridaylock.utils;

import android.util.Log;

public class Logger {
    public static void logErrorException(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logError(String tag, String msg) {
        if (!AppUtils.isDebugMode()) {
            Log.e("FRIDAY_X_CAGE", RsaCipher.encryptRsa(msg));
        } else {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (!AppUtils.isDebugMode()) {
            Log.i("FRIDAY_X_CAGE", RsaCipher.encryptRsa(msg));
        } else {
            Log.i(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (!AppUtils.isDebugMode()) {
            Log.w("FRIDAY_X_CAGE", RsaCipher.encryptRsa(msg));
        } else {
            Log.w(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (!AppUtils.isDebugMode()) {
            Log.d("FRIDAY_X_CAGE", RsaCipher.encryptRsa(msg));
        } else {
            Log.d(tag, msg);
        }
    }
}
