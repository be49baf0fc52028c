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
    static SafeDialog current;
    private static Handler handler = new Handler(Looper.getMainLooper());


    protected static synchronized void showCurrent() {
        if (current != null) {
            try {
                if (!isMainThread()) {
                    // The posted code reads the field when it runs, so it acts on whichever dialog
                    // is set by then.
                    handler.post(() -> {
                        try {
                            current.show();
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    current.show();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static synchronized void dismiss() {
        // Off the main thread the dismiss is posted even before the dialog shows: its show, posted
        // earlier, runs first.
        if (current != null && (current.isShowing() || !isMainThread())) {
            // The dialog is taken now, so a dialog set after this call is not the one dismissed.
            final SafeDialog shown = current;
            try {
                if (!isMainThread()) {
                    handler.post(() -> {
                        try {
                            shown.dismiss();
                        } catch (Exception ignored) {
                        }
                    });
                } else {
                    current.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
