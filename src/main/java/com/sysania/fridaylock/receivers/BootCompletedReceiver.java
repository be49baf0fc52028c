/*
 * After the device starts, re-registers the saved geo locks as geofences, schedules the alarm that
 * goes with them and reconnects the alarm service.
 */
package com.sysania.fridaylock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.AlarmReceiver;
import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;

public class BootCompletedReceiver extends BroadcastReceiver {
    public static final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (isBootAction(intent.getAction())) {
            Logger.logError(TAG, "BOOT_COMPLETED");

            // Registered geofences do not survive a reboot, so they are added again here. Without
            // location permission, or with no saved geo locks, both this step and the alarm are
            // skipped.
            if (GeoManager.hasLocationPermission(context)) {
                final ArrayList<GeoLockModel> geoLockList = AppUtils.getAllGeoLocks();
                if (geoLockList.size() > 0) {
                    GeoManager.getInstance().addGeofences(context, geoLockList);
                    AlarmReceiver.scheduleAlarm(App.getInstance());
                }
            }
            // Runs for every recognised boot action, whatever the permission or geo lock state.
            App.getInstance().reconnectAlarmService();
        }
    }

    /**
     * Matches the standard boot and reboot actions plus two quick-boot power-on actions. A null
     * action matches none of them, so the method returns false.
     */
    public boolean isBootAction(final String action) {
        return
                //Intent.ACTION_BOOT_COMPLETED : "android.intent.action.BOOT_COMPLETED"
                Intent.ACTION_BOOT_COMPLETED.equals(action)
                        || "android.intent.action.QUICKBOOT_POWERON".equals(action)
                        //Intent.ACTION_REBOOT : "android.intent.action.REBOOT"
                        || Intent.ACTION_REBOOT.equals(action)
                        || "com.htc.intent.action.QUICKBOOT_POWERON".equals(action);
    }
}
