/*
 * Registers two runtime broadcast receivers on the App instance. One tracks screen on and off to
 * record screen state and schedule the geo alarm. GeoProviderReceiver handles changes to the
 * location providers. Must run after App.onCreate has set the instance.
 */
package com.sysania.fridaylock.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sysania.fridaylock.geo.AlarmReceiver;
import com.sysania.fridaylock.geo.GeoProviderReceiver;
import com.sysania.fridaylock.utils.AppUtils;

class ReceiverRegistrar {

    static void registerReceivers() {
        // Registered on the application, so the receivers live as long as the process; this class
        // never unregisters them.
        App.getInstance().registerReceiver(createScreenReceiver(), createScreenFilter());
        App.getInstance().registerReceiver(createLocationReceiver(), createLocationFilter());
    }

    private static IntentFilter createLocationFilter() {
        return new IntentFilter("android.location.PROVIDERS_CHANGED");
    }

    private static BroadcastReceiver createLocationReceiver() {
        return new GeoProviderReceiver();
    }

    private static BroadcastReceiver createScreenReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without geo locks, screen events are ignored entirely. Any action other than
                // screen off, which can only be screen on given the filter, clears the flag.
                if (!AppUtils.hasGeoLocks()) return;
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    App.getSessionService().setScreenOff(true);
                    AlarmReceiver.scheduleAlarm(context);
                } else {
                    App.getSessionService().setScreenOff(false);
                }
            }
        };
    }

    private static IntentFilter createScreenFilter() {
        // Android delivers screen on and off broadcasts only to receivers registered at runtime,
        // which is why this filter is built in code.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

}
