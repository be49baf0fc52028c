/*
 * Reacts to the system broadcast that location providers changed by re-syncing the stored geo
 * locks. When location is on, the locks are registered again as geofences, a notification with id
 * 1003 is shown and ACTION_LOCATION_CHANGED is broadcast. When it is off, ACTION_PROVIDER_DISABLED
 * is sent to GeofenceTransitionsIntentService, which disables auto unlock and posts its own
 * notification under the same id, so the on and off notices replace each other. Nothing happens
 * when no geo locks are returned.
 */
package com.sysania.fridaylock.geo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.NotificationFactory;

import java.util.ArrayList;

public class GeoProviderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            boolean locationOn = GeoManager.isLocationOn(context);
            // The argument flips with the location state, so a different set of locks may be
            // fetched in the on and off cases.
            ArrayList<GeoLockModel> lockModels = AppUtils.getGeoLocks(!locationOn);
            if (lockModels.size() > 0) {
                if (locationOn) {
                    GeoManager.getInstance().addGeofences(context, lockModels);
                    notifyLocationChange(context);
                    context.sendBroadcast(new Intent("ACTION_LOCATION_CHANGED"));
                } else {
                    Logger.logError("Receiver", "Location Provider disabled");
                    Intent service = new Intent(context, GeofenceTransitionsIntentService.class);
                    service.setAction("ACTION_PROVIDER_DISABLED");
                    sm.euzee.github.com.servicemanager.c.a(context, service);
                }
            }
        }

    }


    private void notifyLocationChange(Context context) {
        showNotification(context, NotificationFactory.getProviderEnabledNotification(), 1003);
    }

    protected void showNotification(Context context, Notification notification, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case the notification is skipped.
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notification);
        }
    }
}
