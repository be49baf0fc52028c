package com.sysania.fridaylock.views.widgets;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared dialog that can be shown or dismissed from any thread. Calls off the main thread are
 * posted to the main looper, and errors are ignored.
 */
class DialogController {

    @SuppressLint("StaticFieldLeak")
    static SafeDialog dialog;
    private static Handler handler = new Handler(Looper.getMainLooper());


    protected static synchronized void show() {
        if (dialog != null) {
            try {
                if (!isMainThread()) {
                    // The posted code reads the field when it runs, so it acts on whichever dialog
                    // is set by then.
                    handler.post(() -> {
                        try {
                            dialog.show();
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    dialog.show();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static synchronized void dismiss() {
        // isShowing is checked on the calling thread, before any posting.
        if (dialog != null && dialog.isShowing()) {
            try {
                if (!isMainThread()) {
                    handler.post(() -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
