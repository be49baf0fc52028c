/*
 * Keeps a chain of wake-up alarms going for geofence checks. Each delivery builds an intent for
 * GeofenceTransitionsIntentService with action ACTION_REQUEST_LOCATIONS, hands it to a helper
 * call, and schedules the next alarm 40 seconds later. Scheduling records the last alarm time and
 * cancels any pending alarm. It sets a new one only when geo locks exist and location permission
 * is granted. isAlarmIdle uses the recorded time to tell whether the chain has stalled.
 */
package com.sysania.fridaylock.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent alarmIntent = createPendingIntent(context);
            alarmManager.cancel(alarmIntent);
        }
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // A fixed component intent with request code 0 yields a matching PendingIntent each time,
        // which lets cancelAlarm find and cancel one scheduled earlier.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void scheduleAlarm(Context context) {
        scheduleAlarmAfter(context, 35000L);
    }

    private static void scheduleAlarmAfter(Context context, long delay) {
        // The time is recorded even when no alarm ends up set, so isAlarmIdle reports idle only
        // after four minutes without any scheduling attempt.
        App.getSessionService().updateLastAlarmTime();
        // Cancelling first keeps at most one pending alarm from this receiver.
        cancelAlarm(context);
        if (AppUtils.hasGeoLocks() && GeoManager.hasLocationPermission(context)) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {

                // From Android M, setAndAllowWhileIdle fires once, even when the device is idle,
                // and onReceive re-arms it. Older versions get a 65-second repeating alarm, which
                // each later scheduling call cancels and replaces.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + delay,
                            createPendingIntent(context));
                } else {
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + delay,
                            65000L,
                            createPendingIntent(context));
                }
            }
        }
    }


    public static void restartAlarm(Context context, int restartCounter) {
        // The delay grows linearly: a restartCounter of 3 gives 120000 ms, and a counter of 0
        // schedules the alarm for the current elapsed time.
        long nextTime = 40000L * restartCounter;
        Logger.logError("Restarted", "new delay - " + nextTime);
        scheduleAlarmAfter(context, nextTime);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.logError(TAG, "Alarm received");
        final Intent serviceIntent = new Intent(context, GeofenceTransitionsIntentService.class);
        serviceIntent.setAction("ACTION_REQUEST_LOCATIONS");

        sm.euzee.github.com.servicemanager.c.a(context, serviceIntent);
        scheduleAlarmAfter(context, 40000L);//40 sec
    }

    public static boolean isAlarmIdle() {
        long lastAlarmTime = App.getSessionService().getLastAlarmTime();
        // Idle when no time was ever recorded or more than 240000 ms have passed; a last time five
        // minutes ago gives true, one three minutes ago gives false.
        return lastAlarmTime == 0 || (System.currentTimeMillis() - lastAlarmTime > 4 * 60000);
    }
}
