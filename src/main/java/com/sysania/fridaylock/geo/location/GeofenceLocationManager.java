/*
 * Obtains one-off device location fixes through Android's LocationManager and stores them as
 * geo-lock positions. Every request goes through requestLocationChecked. It parks the request in
 * activeRequests until the inherited permission check calls onStart, then registers the listener
 * in pendingListeners and asks for updates delivered on the handler's looper. Fixes with accuracy
 * under 90 are delivered and their listener is unregistered. stop() unregisters all remaining
 * listeners and clears the inherited active flag that addGeofenceForLock raises. If location is
 * off, a non-silent request opens system settings, and resumeAfterSettings later retries one
 * parked request silently.
 */
package com.sysania.fridaylock.geo.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.sysania.fridaylock.geo.FailureCallback;
import com.sysania.fridaylock.geo.GeoCallback;
import com.sysania.fridaylock.geo.GeoListener;
import com.sysania.fridaylock.geo.GeoListenerAdapter;
import com.sysania.fridaylock.geo.GeoProvider;
import com.sysania.fridaylock.geo.SettingsCallback;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GeofenceLocationManager extends GeoProvider {

    private static final String LOG_TAG = "a";
    /**
     * Listeners registered with locationManager and not yet removed. Location callbacks on the
     * handler thread remove their own entries from this queue.
     */
    private final ConcurrentLinkedQueue<SimpleLocationListener> pendingListeners = new ConcurrentLinkedQueue<>();
    /**
     * Requests waiting for the permission check to start them, keyed by the requesting context's
     * toString(). A second request from the same context replaces the first entry.
     */
    private ConcurrentHashMap<String, PendingRequest> activeRequests = new ConcurrentHashMap<>();
    private LocationManager locationManager;
    /**
     * Its looper receives every location callback requested here.
     */
    private Handler handler;
    /**
     * Set only when a non-silent request opened the location settings screen; resumeAfterSettings
     * reads and clears it.
     */
    private boolean settingsOpened;

    private GeofenceLocationManager() {
        handler = AppUtils.createHandlerThread();
    }

    public GeofenceLocationManager(Context context) {
        this();
        // The private constructor leaves this null, and onStart and removeListener skip the system
        // calls when it is null.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void disconnect() {
        // Only logs; nothing is released.
        Logger.logError(LOG_TAG, "onStop");
    }

    @Override
    public void startLocationUpdates(final Context context, boolean silent, final SettingsCallback callback) {
        // Only logs; the arguments are ignored and no updates start.
        Logger.logError(LOG_TAG, "checkLocationSettings");
    }

    @Override
    public void stop() {
        // Clearing active first lets startLocationPending run again after this call.
        active = false;
        if (!pendingListeners.isEmpty()) {
            // The queue's iterator is weakly consistent, so removing the current element inside
            // the loop does not throw. Each listener is unregistered before its onStopped hook
            // fires.
            for (SimpleLocationListener l : pendingListeners) {
                removeListener(l);
                l.onStopped();
            }
        }
    }

    @Override
    public void startLocationPending(Context context, final GeoCallback callback, FailureCallback failureCallback, final boolean singleShot) {
        Logger.logError(LOG_TAG, "startLocationPending");
        // While addGeofenceForLock has a request running (active is true), this call does nothing.
        if (!active) {
            stop();
            // Fix captured before the request starts; a new fix whose toString() matches it counts
            // as stale. This value may be null.
            final Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            requestLocation(context, new SimpleLocationListener() {
                @Override
                public void onStopped() {
                    callback.onStop();
                }

                @Override
                public void onLocationChanged(Location location) {
                    Logger.logError(LOG_TAG, "Location  - " + buildMapsUrl(location));
                    // Delivery needs a fix that differs from the stale one and has accuracy under
                    // 90, and delivery also unregisters the listener. Without singleShot, rejected
                    // fixes leave the listener waiting for a better one.
                    if ((lastLocation == null || !location.toString().equals(lastLocation.toString())) && location.getAccuracy() < 90) {
                        removeListener(this);
                        callback.onLocation(location);
                    }
                    // Single-shot requests unregister after the first fix, whatever it is. By Java
                    // precedence the test reads (stale fix) || accuracy > 90. So a fresh fix with
                    // accuracy 120 ends in onStop, while one of exactly 90 gets neither callback.
                    if (singleShot) {
                        removeListener(this);
                        if (lastLocation != null && location.toString().equals(lastLocation.toString()) || location.getAccuracy() > 90) {
                            callback.onStop();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void addGeofenceForLock(final Activity activity, final String code, final GeoListener listener) {
        Logger.logError(LOG_TAG, "addLockGeofence");
        // Cancels running requests, then raises active so startLocationPending is ignored until
        // the next stop().
        stop();
        active = true;
        requestLocationChecked(activity, new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.logError(LOG_TAG, "Location for " + code + " is - " + buildMapsUrl(location));
                // Fixes at 90 or worse are ignored while the listener keeps waiting. A good fix is
                // saved as the lock's position and reported through onEnter. The listener is
                // removed even when activity is null and nothing is saved.
                if (location.getAccuracy() < 90) {
                    if (activity != null) {
                        GeoLockModel model = new GeoLockModel(code, location.getLatitude(), location.getLongitude(), true);
                        AppUtils.updateGeoLock(model);
                        listener.onEnter(code);
                    }
                    removeListener(this);
                }
            }

            @Override
            public void onError(String message) {
                listener.onExit(message);
            }
        }, false);
    }

    /**
     * Unregisters from the system first, then drops the listener from the queue if it is there.
     */
    private void removeListener(SimpleLocationListener listener) {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        if (pendingListeners.contains(listener)) {
            pendingListeners.remove(listener);
        }
    }

    /**
     * Silent: a disabled location service ends in listener.onError instead of opening settings.
     */
    private void requestLocation(Context context, SimpleLocationListener listener) {
        requestLocationChecked(context, listener, true);
    }

    /**
     * Retries silently, so if location is still off after returning from settings, the listener
     * gets an error instead of a second trip to settings.
     */
    private void resumeRequest(PendingRequest pendingRequest) {
        requestLocationChecked(pendingRequest.getContext(), pendingRequest.getListener(), true);
    }

    @SuppressLint("MissingPermission")
    private void requestLocationChecked(final Context context, final SimpleLocationListener listener, final boolean silent) {
        // Parked before the check, so resumeAfterSettings can replay it if the check pauses.
        activeRequests.put(context.toString(), new PendingRequest(context, listener));
        startWithPermission(context, new GeoListenerAdapter() {

            @Override
            public void onStart() {
                // Started, so it no longer needs a retry.
                activeRequests.remove(context.toString());
                if (locationManager != null) {
                    pendingListeners.add(listener);
                    // getBestProvider with enabledOnly true picks an enabled provider for
                    // createCriteria. A minimum time of 0 and a distance of 0 ask for every
                    // update.
                    locationManager.requestLocationUpdates(locationManager.getBestProvider(createCriteria(), true), 0L, 0.0F, listener, handler.getLooper());
                }
            }

            @Override
            public void onPause() {
                // The request stays in activeRequests, so resumeAfterSettings can replay it after
                // the user returns.
                if (!silent) {
                    settingsOpened = true;
                    context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    // The request also stays parked here.
                    listener.onError("Location Service disabled");
                }
            }
        });
    }


    @Override
    public void resumeAfterSettings() {
        // The flag is cleared on every call, so later calls do nothing until settings are opened
        // again.
        if (settingsOpened) {
            //after settings opened
            if (!activeRequests.isEmpty()) {
                // ConcurrentHashMap keeps no order, so with several parked requests, which one
                // resumes is unspecified; the rest stay parked.
                PendingRequest pendingRequest = activeRequests.elements().nextElement();
                resumeRequest(pendingRequest);
            }
        }
        settingsOpened = false;
    }

    private Criteria createCriteria() {
        // Used in onStart to choose the provider.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        return criteria;
    }

    @Override
    public void addGeofences(Context context, List<GeoLockModel> models) {
        // Each model is stored and also gets auto-unlock switched on for its code; addGeofence
        // alone only stores.
        for (GeoLockModel model : models) {
            addGeofence(context, model);
            AppUtils.setAutoUnlock(model.getCode(), true);
        }
    }

    @Override
    public void addGeofence(Context context, GeoLockModel model) {
        // No system geofence is registered; the model is only stored through AppUtils.
        AppUtils.updateGeoLock(model);
    }

    @Override
    public void removeGeofences(ArrayList<String> mGeofenceRequestIds) {
        // Only logs; the ids are ignored.
        Logger.logError(LOG_TAG, "clearGeofences");
    }

    /**
     * Base listener with no-op provider and status callbacks. It adds two hooks the manager calls
     * itself: onStopped from stop(), and onError from a silent request that finds location
     * disabled.
     */
    private abstract static class SimpleLocationListener implements LocationListener {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        public void onStopped() {
        }

        public void onError(String message) {
        }
    }

    /**
     * Context and listener of a parked request; resumeRequest replays both.
     */
    private class PendingRequest {

        private Context context;
        private SimpleLocationListener listener;

        PendingRequest(Context context, SimpleLocationListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Context getContext() {
            return context;
        }

        public SimpleLocationListener getListener() {
            return listener;
        }
    }
}
