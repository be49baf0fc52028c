/*
 * Builds and posts notifications that, when tapped, open through the parent stack of
 * SplashActivity. showNotification takes its builder from NotificationFactory.createBuilder and
 * adds a pending intent, a large icon, HTML big text and the default notification sound. It then
 * hands the result to postNotification, which posts it under an id.
 */
package com.sysania.fridaylock.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.activities.SplashActivity;

public class NotificationPoster {

	/**
	 * Resolved once when the class loads and reused for every notification.
	 */
	private static final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	/**
	 * Always returns true. When background is null, the launcher icon is decoded instead. In
	 * collapsed form the notification shows shortDescription; expanded, BigTextStyle shows
	 * description parsed as HTML.
	 */
	public static Boolean showNotification (Context c, Integer notifID, Bitmap background, String title, String shortDescription, String description, Intent contentIntent){

		PendingIntent pendingIntent = createPendingIntent(c, contentIntent, SplashActivity.class, PendingIntent.FLAG_UPDATE_CURRENT);
		if (background == null) {
			background = BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher);
		}

		postNotification(c, notifID,
				NotificationFactory.createBuilder()
						.setContentTitle(title)
						.setContentText(shortDescription)
						.setContentIntent(pendingIntent)
						.setSmallIcon(R.drawable.ic_lock)
						.setLargeIcon(background)
						.setAutoCancel(true)
						.setStyle(new Notification.BigTextStyle()
								.bigText(Html.fromHtml(description)))
						.setSound(defaultSoundUri)
						.build()
		);
		return true;
	}

	public static void postNotification(Context context, Integer notifID, Notification notification) {
		NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifManager != null) {
				// A null id falls back to 1. Posting again with an id already on screen replaces
				// that notification.
				notifManager.notify(notifID == null ? 1 : notifID, notification);
		}
	}

	/**
	 * With a parent class, TaskStackBuilder places the parents declared for that activity beneath
	 * the intent, so Back from the opened screen walks up that stack. Without one, a plain
	 * activity PendingIntent is made. Both paths use request code 0, so an equal intent yields the
	 * same PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
	 */
	public static PendingIntent createPendingIntent(Context context, @NonNull Intent intent, @Nullable Class<?> parentActivityClass, int flags) {

		PendingIntent pendingIntent;
		if (parentActivityClass != null) {
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
			taskStackBuilder.addParentStack(parentActivityClass);
			taskStackBuilder.addNextIntent(intent);
			pendingIntent = taskStackBuilder.getPendingIntent(0, flags);
		} else {
			pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
		}
		return pendingIntent;
	}
}
