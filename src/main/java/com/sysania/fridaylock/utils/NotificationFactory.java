/*
 * Builds ready-made Notification objects for lock state changes, location provider changes, an
 * unavailable service, a missing location permission and a disabled Bluetooth assist event. It
 * only builds them and leaves posting to callers. Every public method logs through Logger, starts
 * from createBuilder, sets title, text and icons, marks the notification auto-cancel and builds
 * it. createBuilder hides the API split: on Android O and later it registers a notification
 * channel and binds the builder to it, and on older versions it sets vibration directly. Context,
 * resources and strings all come from the App instance, so no caller passes a Context.
 */
package com.sysania.fridaylock.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;

@SuppressWarnings("deprecation")
public class NotificationFactory {
	private static final String TAG = "s";

	/**
	 * content becomes the title and fullDetails the body. A state of true picks the opened-lock
	 * small icon and false picks the closed one. The large icon is the bitmap of the launcher
	 * mipmap.
	 */
	public static Notification getLockUnlockNotification(final String content, final String fullDetails, final boolean state) {
		Logger.logError(TAG, "getLockUnlockNotification text - " + fullDetails);

		return createBuilder()
			.setContentTitle(content)
			.setContentText(fullDetails)
			.setSmallIcon(state ? R.drawable.ic_lock_opened : R.drawable.ic_lock_closed)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	@NonNull
	static Notification.Builder createBuilder() {
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String channelId = "friday_channel_id";
			String channelName = getString(R.string.app_name);
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			// The pattern is in milliseconds: wait 0, vibrate 100, pause 50, vibrate 100. The
			// pre-O branch below uses the same pattern.
			notificationChannel.setVibrationPattern(new long[]{0, 100, 50, 100});
			NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
			// From O on, the channel rather than the individual notification decides lights and
			// vibration, which is why they are set on the channel above.
			builder = new Notification.Builder(getContext(), channelId);
		} else {
			builder = new Notification.Builder(getContext())
					.setVibrate(new long[]{0,100,50,100});
		}
		return builder;
	}

	/**
	 * Shares its title with the enabled variant below; only the body text differs.
	 */
	public static Notification getProviderDisabledNotification() {
		Logger.logError(TAG, "getProviderDisabledNotification ");

		return createBuilder()
			.setContentTitle(getString(R.string.location_provider))
			.setContentText(getString(R.string.provider_removed))
			.setSmallIcon(R.drawable.ic_lock_closed)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	public static Notification getProviderEnabledNotification() {
		Logger.logError(TAG, "getProviderEnabledNotification ");
		return createBuilder()
			.setContentTitle(getString(R.string.location_provider))
			.setContentText(getString(R.string.provider_enabled))
			.setSmallIcon(R.drawable.ic_lock_closed)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	/**
	 * Sets a title but no body text.
	 */
	public static Notification getServiceNotification() {
		Logger.logError(TAG, "getServiceNotification ");

		return createBuilder()
			.setContentTitle(getString(R.string.service_unavailable))
			.setSmallIcon(R.drawable.ic_bt_unable)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	public static Notification getPermissionNotification() {
		Logger.logError(TAG, "getPermissionNotification ");

		return createBuilder()
			.setContentTitle(getString(R.string.location_permission))
			.setContentText(getString(R.string.location_explanation))
			.setSmallIcon(R.drawable.ic_bt_unable)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	public static Notification getDisabledBtNotification(final String lockName) {
		Logger.logError(TAG, "getDisabledBtNotification lockName - " + lockName);

		return createBuilder()
			.setContentTitle(getString(R.string.friday_assist))
			.setContentText(getString(R.string.geo_event_description))
			.setSmallIcon(R.drawable.ic_bt_unable)
			.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
			.setAutoCancel(true)
			.build();
	}

	private static Context getContext(){
		return App.getInstance();
	}

	private static Resources getResources(){
		return getContext().getResources();
	}

	private static String getString(int res){
		return getContext().getString(res);
	}
}
