/*
 * Shows toasts from any thread by posting them to the main looper. Its overloads default the
 * duration to short and the placement to the bottom. The resource-id chain and the text chain each
 * end in a near-identical method that builds, positions and shows the toast.
 */
package com.sysania.fridaylock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private static final String TAG = "w";
	/**
	 * Bound to the main looper, so toasts appear on the UI thread even when the call comes from a
	 * background thread.
	 */
	private  static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showToastResId(Context context, int resId){
		showToastResIdDuration(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToastText(Context context, String resId){
		showToastTextDuration(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToastResIdDuration(Context context, int resId, int duration){
		showToastResIdGravity(context, Gravity.BOTTOM, resId, duration);
	}

	public static void showToastTextDuration(Context context, String resId, int duration){
		showToastTextGravity(context, Gravity.BOTTOM, resId, duration);
	}

	public static void showToastResIdGravity(Context context, int gravity, int resId, int duration){
		if (context != null) {
			try {
				mainHandler.post(() -> {
					Toast toast = Toast.makeText(context, resId, duration);
					// Offsets the toast 50 pixels from the gravity edge, with no horizontal shift.
					toast.setGravity(gravity, 0, 50);
					toast.show();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showToastTextGravity(Context context, int gravity, String resId, int duration){
		// Null or empty text shows nothing, and so does a null context.
		if (context != null && !TextUtils.isEmpty(resId)) {
			try {
				mainHandler.post(() -> {
					Toast toast = Toast.makeText(context, resId, duration);
					toast.setGravity(gravity, 0, 50);
					toast.show();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
