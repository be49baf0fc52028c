/*
 * Base Android Service that starts a scan: on Android M and later, onScan runs only when
 * GeoManager.startWithPermission reports onStart, and earlier versions scan at once. The
 * listener's onStop and onPause post the service notification and then try to stop. onResume posts
 * the permission notification and then tries to stop. Stopping does anything only when the
 * subclass reports isIdle; it then stops geo tracking, leaves the foreground, notifies the service
 * connection and unbinds. Subclasses supply the binder, the idle test, the scan work and the log
 * tag.
 */
package com.sysania.fridaylock.core.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.GeoListenerAdapter;
import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.NotificationFactory;

public abstract class BaseScanService extends Service {
    private final IBinder binder;
    protected ServiceConnection serviceConnection;
    protected boolean foreground;
    private Handler handler;

    protected BaseScanService() {
        // createBinder runs inside this constructor, before subclass field initializers, so it
        // must not rely on subclass instance fields.
        this.binder = createBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void start(final Object data) {
        startWhenReady(data);
    }

    private void startWhenReady(final Object data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getGeoTracker().startWithPermission(this, new GeoListenerAdapter() {
                @Override
                public void onStart() {
                    onScan(data);
                }

                @Override
                public void onStop() {
                    retryForeground();
                }

                @Override
                public void onPause() {
                    retryForeground();
                }

                @Override
                public void onResume() {
                    failForeground();
                }
            });
        } else {
            onScan(data);
        }
    }

    private void retryForeground() {
        startForegroundDefault();
        stop();
    }

    private void failForeground() {
        startForegroundAlternate();
        stop();
    }

    protected void stop() {
        stopScanning(false);
    }

    protected void stopScanning(boolean remove) {
        // Nothing happens unless isIdle (no lock still pending), so repeated stops are harmless.
        if (isIdle()) {
            getGeoTracker().stopAll();

            Logger.logError(getLogTag(), "No scan, stopping foreground");
            leaveForeground(remove);
            // setServiceConnection must have been called before an idle stop, or this line throws
            // a NullPointerException. The unbind exception is swallowed, for example when the
            // service is not bound.
            serviceConnection.onServiceDisconnected(new ComponentName(getPackageName(), getClass().getSimpleName()));
            try {
                App.getInstance().unbindService(serviceConnection);
            } catch (Exception ignore) {
            }
        }

    }

    protected abstract IBinder createBinder();

    protected abstract boolean isIdle();

    private void startForegroundDefault() {
        // Both notifications use id 1002, so whichever is posted last replaces the other.
        showNotification(NotificationFactory.getServiceNotification(), 1002);
    }

    private void startForegroundAlternate() {
        showNotification(NotificationFactory.getPermissionNotification(), 1002);
    }

    protected abstract void onScan(Object data);

    @Override
    public void onDestroy() {
        Logger.logError(getLogTag(), "Service destroyed with foreground " + (foreground ? "LAUNCHED" : "STOPPED"));

        // Leaves the foreground with remove=false, so the notification is not asked to be removed
        // on destroy.
        ensureStopped();

        super.onDestroy();
    }

    protected void showNotification(Notification notification, int id) {
        NotificationManager mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mn != null) {
            mn.notify(id, notification);
        }
    }

    protected void showNotificationWithTag(Notification notification, int id, String tag) {
        NotificationManager mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mn != null) {
            mn.notify(tag, id, notification);
        }
    }

    protected abstract String getLogTag();

    protected Handler getHandler() {
        if (handler == null) {
            // Created on the first call, bound to the main looper, and reused afterwards.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected GeoManager getGeoTracker() {
        return GeoManager.getInstance();
    }

    public void setServiceConnection(ServiceConnection connection) {
        serviceConnection = connection;
    }

    protected void leaveForeground(boolean remove) {
        // When remove is true, the foreground notification is removed as well; the foreground flag
        // is cleared either way.
        stopForeground(remove);
        foreground = false;
    }

    protected void ensureStopped() {
        leaveForeground(false);
    }
}
