/*
 * Service whose onHandleWork receives geofence transitions and the actions ACTION_DELETED_GEO,
 * ACTION_REQUEST_LOCATIONS and ACTION_PROVIDER_DISABLED, and forwards the work to GeoScanService.
 * When the scan service is already bound it is called directly. Otherwise the request is stored in
 * pendingEvent, pendingLock or needsScan and replayed in onServiceConnected once the bind
 * completes. Provider-disabled work is handled here without the scan service.
 */
package com.sysania.fridaylock.geo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.NotificationFactory;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends sm.euzee.github.com.servicemanager.a_2 implements ServiceConnection {


    private static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();
    /**
     * Static so the bound instance outlives a single work item; it is cleared in
     * onServiceDisconnected, so the next item binds again.
     */
    private static GeoScanService scanService;
    private GeofencingEvent pendingEvent;
    private String pendingLock;
    private boolean needsScan;


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("ACTION_DELETED_GEO")) {
            String lockCode = intent.getStringExtra("extraLock");
            handleLockDeleted(lockCode);
        } else if (intent.getAction() != null && intent.getAction().equals("ACTION_REQUEST_LOCATIONS")) {
            startScan();
        } else if (intent.getAction() != null && intent.getAction().equals("ACTION_PROVIDER_DISABLED")) {
            handleProviderDisabled();
        } else {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // Only GEOFENCE_NOT_AVAILABLE is logged; other errors are dropped without further
            // handling.
            if (geofencingEvent.hasError()) {
                int geofenceStatusCodes = geofencingEvent.getErrorCode();
                if (geofenceStatusCodes == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                    Logger.logError(TAG, "Location Services error: " + geofenceStatusCodes);
                }
            } else {
                // Get the transition type.
                int geofenceTransition = geofencingEvent.getGeofenceTransition();
                // Any transition other than enter is logged as an exit.
                Logger.logError(TAG, geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ? "GEOFENCE_TRANSITION_ENTER" : "GEOFENCE_TRANSITION_EXIT");
                handleGeofenceEvent(geofencingEvent);
            }
        }

    }

    private void startScan() {
        // This takes precedence over an earlier pending event or lock when the service connects.
        needsScan = true;
        if (scanService != null) {
            scanService.retryForeground();
        } else {
            bindScanService();
        }
    }

    private void handleProviderDisabled() {
        // Every geofence point in the session loses auto unlock, so no unlock fires while location
        // is off. The notification shares id 1003 with the re-enabled notice from
        // GeoProviderReceiver.
        List<GeoLockModel> geoLocks = App.getSessionService().getGeofencePoints();
        List<String> geoLocksWithUpdatedAutounlock = new ArrayList<>();
        for (GeoLockModel model : geoLocks) {
            AppUtils.setAutoUnlock(model.getCode(), false);
        }
        showProviderNotification();
        sendBroadcast(new Intent("ACTION_LOCATION_CHANGED"));
    }

    private void showProviderNotification() {
        showNotification(NotificationFactory.getProviderDisabledNotification(), 1003);
    }

    protected void showNotification(Notification notification, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notification);
        }
    }


    private void handleLockDeleted(String lockCode) {
        // Clearing pendingEvent and needsScan makes onServiceConnected take the removeLock branch.
        pendingLock = lockCode;
        pendingEvent = null;
        needsScan = false;
        if (scanService != null) {
            scanService.removeLock(pendingLock);
        } else {
            bindScanService();
        }
    }


    private void handleGeofenceEvent(GeofencingEvent geofencingEvent) {
        // A stored event outranks pendingLock in onServiceConnected, so the lock field need not be
        // cleared.
        pendingEvent = geofencingEvent;
        needsScan = false;
        if (scanService != null) {
            scanService.start(pendingEvent);
        } else {
            bindScanService();
        }
    }


    private void bindScanService() {
        Intent intent = new Intent(App.getInstance(), GeoScanService.class);
        // BIND_AUTO_CREATE creates GeoScanService if needed, and the result arrives in
        // onServiceConnected.
        App.getInstance().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logError(TAG, "Service destroyed");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        scanService = ((GeoScanService.LocalBinder) service).getService();
        scanService.setServiceConnection(this);
        // Order matters: needsScan wins first, then a missing event means a deletion, and
        // otherwise the stored geofence event is started.
        if (needsScan) {
            scanService.retryForeground();
        } else if (pendingEvent == null) {
            scanService.removeLock(pendingLock);
        } else {
            scanService.start(pendingEvent);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logError(TAG, "Service disconnected"+name.toShortString());
        scanService = null;
    }
}
