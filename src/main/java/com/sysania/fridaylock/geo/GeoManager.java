/*
 * Keeps one GeoProvider for the process and chooses it by availability. The Play services
 * GeofenceManager is used when the network is up and Play services report success; otherwise the
 * location-based GeofenceLocationManager is used. Once the singleton exists, getInstance re-checks
 * that choice on every call but only swaps a provider that is inactive. While the fallback is
 * current and Play services are present, geofence adds and removals are mirrored onto a fresh
 * GeofenceManager. Failures reported under the Play services provider switch to the fallback and
 * repeat the request there.
 */
package com.sysania.fridaylock.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.location.GeofenceLocationManager;
import com.sysania.fridaylock.geo.playservices.GeofenceManager;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GeoManager {

    private static final String TAG = "j";
    private static GeoManager instance;
    private GeoProvider provider;

    private GeoManager() {
        provider = isGeoSupported() ? new GeofenceManager() : new GeofenceLocationManager(App.getInstance());
    }

    public static GeoManager getInstance() {
        // Lazy and unsynchronized: the first call builds the provider, and later calls only
        // refresh it.
        if (instance == null) {
            instance = new GeoManager();
        } else {
            instance.refreshProvider();
        }
        return instance;
    }

    public static boolean isLocationOn(Context context) {
        return GeoProvider.isLocationEnabled(context);
    }

    public static boolean hasLocationPermission(Context context) {
        return GeoProvider.hasLocationPermission(context);
    }


    private boolean isGeoSupported() {
        return AppUtils.isNetworkAvailable() && GeoProvider.isPlayServicesAvailable(App.getInstance());
    }

    private void stopCurrentProvider() {
        provider.stop();
        provider.disconnect();
    }

    private void switchToFallback() {
        // The old provider is stopped and disconnected before it is dropped, so its updates do not
        // keep running alongside the fallback.
        stopCurrentProvider();
        provider = new GeofenceLocationManager(App.getInstance());
    }

    private void refreshProvider() {
        // An active provider is never replaced, so tracking that is in progress is not torn down
        // mid-request.
        if (!provider.isActive()) {
            if (provider instanceof GeofenceManager && !isGeoSupported()) {
                stopCurrentProvider();
                provider = new GeofenceLocationManager(App.getInstance());
            } else if (provider instanceof GeofenceLocationManager && isGeoSupported()) {
                stopCurrentProvider();
                provider = new GeofenceManager();
            }
        }
    }

    public void stopProvider() {
        provider.disconnect();
    }

    public void startWithPermission(Context context, GeoListenerAdapter callback) {
        if (provider != null) {
            provider.startWithPermission(context, callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void stopAll() {
        provider.stop();
    }

    public void resumeTracking() {
        provider.resumeAfterSettings();
    }

    /**
     * Registers the stored geo model of the lock again, so its geofence is tracked. A lock without
     * a geo model is left alone.
     */
    public void startTracking(String lockCode) {
        GeoLockModel model = AppUtils.findGeoLockByCode(lockCode);
        if (model != null) {
            addGeofence(App.getInstance(), model);
        }
    }

    void requestLocation(Context context, GeoCallback callback) {
        requestLocationChecked(context, callback, false);
    }

    void requestLocationChecked(Context context, GeoCallback callback, boolean forceOnce) {
        if (provider != null) {
            // A failure hook is passed only for GeofenceManager. After switchToFallback the retry
            // sees GeofenceLocationManager and passes null, so the retry happens at most once.
            provider.startLocationPending(context, callback, provider instanceof GeofenceManager ? () -> {
                switchToFallback();
                // try again for a location update
                requestLocationChecked(context, callback, forceOnce);
            } : null, forceOnce);
        }
    }

    public void addGeofenceForLock(Activity activity, String lockCode, GeoListener callback) {
        if (provider != null) {
            // When Play services is current or missing, completion switches to the fallback and
            // re-adds the lock. Otherwise the fallback is current while Play services exist, so
            // each enter also registers the lock with a new GeofenceManager, and completion
            // reaches the caller's listener as usual.
            GeoListener geofenceCallback = provider instanceof GeofenceManager || !GeoProvider.isPlayServicesAvailable(activity) ?
                    GeoListener.wrap(callback, null, () -> {
                        switchToFallback();
                        addGeofenceForLock(activity, lockCode, callback);
                    }) :
                    GeoListener.wrap(callback, message -> {
                        new GeofenceManager().addGeofence(activity, AppUtils.findGeoLockByCode(lockCode));
                    }, null);
            provider.addGeofenceForLock(activity, lockCode, geofenceCallback);
        }
    }

    public void addGeofences(Context context, List<GeoLockModel> models) {
        if (provider != null) {
            provider.addGeofences(context, models);
            // Mirroring onto a new GeofenceManager keeps the Play services geofences registered
            // even while the fallback is the current provider.
            if (!(provider instanceof GeofenceManager) && GeoProvider.isPlayServicesAvailable(context)) {
                new GeofenceManager().addGeofences(context, models);
            }
        }
    }

    void addGeofence(Context context, GeoLockModel locks) {
        if (provider != null) {
            provider.addGeofence(context, locks);
            if (!(provider instanceof GeofenceManager) && GeoProvider.isPlayServicesAvailable(context)) {
                new GeofenceManager().addGeofence(context, locks);
            }
        }
    }

    public void removeLock(String lockCode) {
        // The lock code doubles as the geofence request id; the geofence is removed before the
        // stored model is deleted.
        ArrayList<String> map = new ArrayList<>();
        map.add(lockCode);
        removeGeofences(map);
        deleteLock(lockCode);
    }

    private void removeGeofences(ArrayList<String> geofenceRequestIds) {
        if (provider != null) {
            provider.removeGeofences(geofenceRequestIds);
        }
        // This check also runs when provider is null, since null is not a GeofenceManager.
        if (!(provider instanceof GeofenceManager) && GeoProvider.isPlayServicesAvailable(App.getInstance())) {
            new GeofenceManager().removeGeofences(geofenceRequestIds);
        }
    }


    private void deleteLock(String lockCode) {
        AppUtils.removeGeoLock(new GeoLockModel(lockCode));
        // GeofenceTransitionsIntentService reads extraLock under ACTION_DELETED_GEO and passes the
        // code to the scan service's removeLock.
        Intent deleted = new Intent(App.getInstance(), GeofenceTransitionsIntentService.class);
        deleted.setAction("ACTION_DELETED_GEO");
        deleted.putExtra("extraLock", lockCode);
        sm.euzee.github.com.servicemanager.c.a(App.getInstance(), deleted);
    }


}
