/*
 * Gets device locations through Google Play services and registers geofences for locks over one
 * lazily built GoogleApiClient. Location and geofence requests first go through connect, whose
 * callback runs once the client is connected. Location flows then run a settings check in
 * startLocationUpdates and, on success, queue a GeofenceCallback in callbacks and request
 * high-accuracy updates. Each fix arriving in onLocationChanged is posted to the handler and
 * handed to every queued callback by deliverLocation, and updates stop once that queue is empty.
 * stop clears both queues, notifies pending GeoCallbacks and resets the inherited active flag,
 * which startLocationPending checks and addGeofenceForLock sets.
 */
package com.sysania.fridaylock.geo.playservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.FailureCallback;
import com.sysania.fridaylock.geo.GeoCallback;
import com.sysania.fridaylock.geo.GeoListener;
import com.sysania.fridaylock.geo.GeoProvider;
import com.sysania.fridaylock.geo.GeofenceTransitionsIntentService;
import com.sysania.fridaylock.geo.SettingsCallback;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.github.euzee.permission.i;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GeofenceManager extends GeoProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "b";
    /**
     * Created by the first connect call and reused afterwards; disconnect keeps it, so a later
     * connect reconnects the same client.
     */
    private GoogleApiClient client;
    /**
     * Single slot: each connect call replaces it, so only the latest caller hears the next
     * onConnected or onConnectionFailed, and the same callback runs again on any later reconnect.
     */
    private PlayServicesCallback connectionCallback;

    /**
     * GeofenceCallbacks that receive every incoming fix; a concurrent queue lets deliverLocation
     * and the callbacks themselves remove entries while it is being iterated.
     */
    private final ConcurrentLinkedQueue<GeofenceCallback> callbacks = new ConcurrentLinkedQueue<>();
    /**
     * GeoCallbacks from startLocationPending waiting for a usable fix; stop calls onStop on any
     * still here before clearing.
     */
    private ConcurrentLinkedQueue<GeoCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();
    /**
     * Runs fix delivery, settings checks and geofence removal in the order they are posted.
     */
    private Handler handler;
    /**
     * Callback from the latest startLocationUpdates; onActivityResult reports the settings dialog
     * outcome to it.
     */
    private SettingsCallback settingsCallback;

    public GeofenceManager() {
        this.handler = AppUtils.createHandlerThread();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        if (this.connectionCallback != null) {
            this.connectionCallback.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int reason) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.logDebug(TAG, "onConnectionFailed:" + result);
        if (this.connectionCallback != null) {
            this.connectionCallback.onConnectionFailed(result, result.getErrorMessage());
        }
    }

    /**
     * Three cases: if already connected, the callback runs at once; if neither connected nor
     * connecting, a connection starts and its result arrives through onConnected or
     * onConnectionFailed; if already connecting, only the stored callback is swapped.
     */
    public void connect(PlayServicesCallback callback) {
        this.connectionCallback = callback;
        if (this.client == null) {
            // Built on the application instance rather than the caller's context, with this object
            // as both connection and failure listener and only the location API added.
            this.client = new GoogleApiClient.Builder(App.getInstance()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        if (this.client.isConnected()) {
            if (callback != null) {
                callback.onConnected();
            }
        } else if (!this.client.isConnecting()) {
            this.client.connect();
        }
    }

    @Override
    public void disconnect() {
        // Only a connected client is disconnected; the client and connectionCallback stay in place
        // for reuse.
        if (this.client != null && this.client.isConnected()) {
            this.client.disconnect();
        }
    }

    private void resolveConnectionError(Context context, ConnectionResult result) {
        // With a resolution and an Activity context, Play services starts its own resolution flow
        // under request code 9000; any other context does nothing, and without a resolution only
        // the error code is logged.
        if (result.hasResolution()) {
            try {
                if (context instanceof Activity) {
                    result.startResolutionForResult((Activity) context, 9000);
                }
            } catch (IntentSender.SendIntentException e) {
                Logger.logErrorException(TAG, "Exception while resolving connection error.", e);
            }
        } else {
            int errorCode = result.getErrorCode();
            Logger.logError(TAG, "Connection to Google Play services failed with error code " + errorCode);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The null check guards only the log; a null fix still reaches deliverLocation, which
        // turns it into onFailure calls.
        this.handler.post(() -> {
            if (location != null) {
                Logger.logError(TAG, "LOCATION CHANGED - " + buildMapsUrl(location));
            }
            deliverLocation(location);
            // Updates keep running while any callback stays queued; after the last one leaves,
            // stop removes this listener from the fused provider.
            if (callbacks.size() == 0)
                stop();
        });
    }

    private void deliverLocation(Location location) {
        // Removing inside the loop works because the concurrent queue's iterator is weakly
        // consistent; if a callback has already removed itself, the later remove does nothing.
        for (GeofenceCallback callback : callbacks) {
            try {
                if (location != null) {
                    callback.onLocation(location);
                    // isPersistent returns the oneShot flag, so one-shot callbacks leave after one
                    // delivery and the others stay until they remove themselves.
                    if (callback.isPersistent()) {
                        callbacks.remove(callback);
                    }
                } else {
                    callback.onFailure("Location not found");
                    if (callback.isPersistent()) {
                        callbacks.remove(callback);
                    }
                }
            } catch (Exception e) {
                Logger.logErrorException(TAG, "deliverLocation", e);
            }
        }
    }

    private Location getLastLocation() {
        // May return null when the fused provider has no cached fix, which every caller here
        // checks.
        return LocationServices.FusedLocationApi.getLastLocation(this.client);
    }

    private LocationRequest createPowerSaverRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        // Below Android M the priority is no-power; from M on it is low-power.
        locationRequest.setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? LocationRequest.PRIORITY_LOW_POWER : LocationRequest.PRIORITY_NO_POWER);
        // Intervals are in milliseconds: a fix about every 10 s, accepted as often as every 2 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        return locationRequest;
    }

    private LocationRequest createHighAccuracyRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        return locationRequest;
    }

    @Override
    public void startLocationUpdates(Context context, boolean highAccuracy, SettingsCallback callback) {
        // Stored before connecting so onActivityResult can report the outcome of a settings dialog
        // started below.
        this.settingsCallback = callback;
        connect(new PlayServicesCallback() {
            @Override
            public void onConnected() {
                handler.post(() -> {
                    // The check only verifies device settings for one request of the chosen
                    // accuracy; no updates are requested here, callers do that in their onSuccess.
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                    builder.addLocationRequest(highAccuracy ? createHighAccuracyRequest() : createPowerSaverRequest());
                    builder.setAlwaysShow(true);
                    SettingsClient settings = LocationServices.getSettingsClient(context);
                    settings.checkLocationSettings(builder.build()).addOnCompleteListener(task -> {
                        try {
                            // getResult rethrows a failed check as ApiException, so reaching the
                            // next line means the settings already satisfy the request.
                            task.getResult(ApiException.class);
                            callback.onSuccess();
                        } catch (ApiException e) {
                            switch (e.getStatusCode()) {
                                // Status 6 is treated as resolvable: the exception is cast to
                                // ResolvableApiException and, for a live Activity, a dialog starts
                                // under request code 28690, whose answer comes back through
                                // onActivityResult rather than this listener.
                                case 6:
                                    // A finishing Activity, a non-Activity context or a failed
                                    // send all count as rejection.
                                    try {
                                        if (context instanceof Activity) {
                                            if (!((Activity) context).isFinishing()) {
                                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                                resolvable.startResolutionForResult((Activity) context, 28690);
                                            } else {
                                                callback.onRejected();
                                            }
                                        } else {
                                            callback.onRejected();
                                        }
                                    } catch (IntentSender.SendIntentException e1) {
                                        callback.onRejected();
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE /*8502*/:
                                    callback.onRejected();
                                    break;
                                // Any other status code reaches none of the three callbacks, so
                                // the caller is not notified.
                                default:
                            }
                        }
                    });
                });
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult, String errorMessage) {
                // The caller learns of the failure before any resolution is attempted.
                callback.onConnectionFailed();
                resolveConnectionError(context, connectionResult);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the one passed to startResolutionForResult. RESULT_OK means
        // success and RESULT_CANCELED means rejection; any other code is ignored.
        if (requestCode == 28690) {
            // A null settingsCallback means the dialog result is dropped.
            if (this.settingsCallback != null) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        this.settingsCallback.onSuccess();
                        return;
                    case Activity.RESULT_CANCELED:
                        this.settingsCallback.onRejected();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public void stop() {
        try {
            // Resets the inherited flag so startLocationPending can start a new flow.
            active = false;
            // Pending callbacks get onStop before both queues are emptied; the fused listener is
            // then removed, but the client stays connected.
            for (GeoCallback pendingCallback : pendingCallbacks) {
                pendingCallback.onStop();
            }
            pendingCallbacks.clear();
            callbacks.clear();
            if (client != null && this.client.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.client, this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void startLocationPending(Context context, GeoCallback callback, FailureCallback failure, boolean oneShot) {
        // Nothing happens while the active flag is set; otherwise stop first empties leftovers,
        // giving earlier pending callbacks onStop, and then the new callback is queued.
        if (!active) {
            stop();
            Logger.logError(TAG, "startLocationPending");
            pendingCallbacks.add(callback);
            // The a() branch starts a high-accuracy settings check; the b() branch only logs.
            requestLocationPermission(context, new i() {
                @Override
                public void a() {
                    GeofenceManager.this.startLocationUpdates(context, true, new SettingsCallback() {
                        @Override
                        public void onSuccess() {
                            // The cached fix is captured once, so later fixes can be compared with
                            // it by their toString text.
                            final Location lastLocation = getLastLocation();
                            Logger.logError(TAG, "Last location - " + (lastLocation != null ? buildMapsUrl(lastLocation) : "null"));
                            // Worked case: with oneShot true and a fix of 120 m accuracy, the
                            // first branch is skipped, callback.onStop runs and the pending queue
                            // is cleared; deliverLocation then drops this wrapper, the queue
                            // empties, and onLocationChanged calls stop. With oneShot false, the
                            // same fix is ignored and the wrapper waits for the next one.
                            GeofenceManager.this.callbacks.add(new GeofenceCallback(oneShot) {
                                @Override
                                public void onLocation(@NonNull Location location) {
                                    // A fresh, accurate fix is handed to every pending callback.
                                    if ((lastLocation == null || !location.toString().equals(lastLocation.toString()))
                                            && location.getAccuracy() < 90.0f) {
                                        Logger.logError(TAG, "Stopping pending locations");
                                        GeofenceManager.this.callbacks.remove(this);
                                        while (pendingCallbacks.size() > 0) {
                                            pendingCallbacks.poll().onLocation(location);
                                        }
                                        pendingCallbacks.clear();
                                    }
                                    // A fix of exactly 90 m passes neither accuracy test, so in
                                    // one-shot mode it neither delivers a location nor calls
                                    // onStop, yet the pending callbacks are still cleared.
                                    if (oneShot) {
                                        if ((lastLocation != null && location.toString().equals(lastLocation.toString())) || location.getAccuracy() > 90.0f) {
                                            callback.onStop();
                                        }
                                        pendingCallbacks.clear();
                                    }
                                }
                            });
                            // The wrapper is queued before updates are requested, so the first fix
                            // finds it; if the client is no longer connected, no updates are
                            // requested.
                            requestLocationUpdates();
                        }

                        @Override
                        public void onRejected() {
                            Logger.logError(TAG, "onRequestSettingsFail");
                            // Rejection and connection failure both go to the same failure
                            // callback, and the pending GeoCallback stays queued until a later
                            // stop.
                            failure.onFailure();
                        }

                        @Override
                        public void onConnectionFailed() {
                            Logger.logError(TAG, "onGoogleApiConnectionFail");
                            failure.onFailure();
                        }
                    });
                }

                @Override
                public void b() {
                    Logger.logError(TAG, "onPermissionDenied");
                }
            });
        }
    }

    @Override
    public void addGeofenceForLock(Activity activity, final String code, final GeoListener listener) {
        // Clears any earlier flow, then sets active so startLocationPending stays idle until stop
        // runs again, which onLocationChanged does once this callback removes itself.
        stop();
        this.active = true;
        Logger.logError(TAG, "addLockGeofence for " + code);
        // forceUpdate true always waits for a fresh fix instead of using the cached one; the
        // callback is not one-shot, so fixes worse than 90 m are ignored and it stays queued.
        requestLocation(activity, true, new GeofenceCallback(false) {
            @Override
            @SuppressLint({"MissingPermission"})
            public void onLocation(@NonNull Location location) {
                if (location.getAccuracy() < 90.0f) {
                    // The geofence is registered only with a non-null Activity and a connected
                    // client; either way, the callback leaves the queue after an accurate fix, so
                    // a disconnected client ends the flow without onEnter.
                    if (!(activity == null || client == null || !client.isConnected())) {
                        // An exit geofence is built around the current fix, and the lock is saved
                        // with exit set to true before the listener gets onEnter with the code.
                        Geofence geofence = createGeofence(code, location.getLatitude(), location.getLongitude(), true);
                        LocationServices.GeofencingApi.addGeofences(client, buildGeofencingRequest(true, geofence), hasLocationPermission(activity));
                        AppUtils.updateGeoLock(new GeoLockModel(code, location.getLatitude(), location.getLongitude(), true));
                        listener.onEnter(code);
                    }
                    callbacks.remove(this);
                }
            }

            @Override
            public void onFailure(String failure) {
                // Reached from deliverLocation with "Location not found" for a null fix, and from
                // requestLocation for a finished Activity or connection failure; the callback
                // stays queued.
                listener.onExit(failure);
            }

            @Override
            public void onComplete() {
                listener.onComplete();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void addGeofences(Context context, List<GeoLockModel> lockList) {
        requestLocationPermission(context, new i() {
            @Override
            public void a() {
                connect(new PlayServicesCallback() {
                    @Override
                    @SuppressLint({"MissingPermission"})
                    public void onConnected() {
                        if (context != null) {
                            // Each lock gets its own GeofencingRequest, with trigger and
                            // transition chosen by its exit flag, and is marked for auto-unlock;
                            // an empty list or a null context registers nothing, and connection
                            // failure is ignored.
                            for (GeoLockModel geoLock : lockList) {
                                Geofence geofence = createGeofence(geoLock.getCode(), geoLock.getLatitude(), geoLock.getLongitude(), geoLock.isExitEvent());
                                LocationServices.GeofencingApi.addGeofences(client, buildGeofencingRequest(geoLock.isExitEvent(), geofence), hasLocationPermission(context));
                                AppUtils.setAutoUnlock(geoLock.getCode(), true);
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(ConnectionResult result, String errorMessage) {
                    }
                });
            }
        });
    }

    @Override
    public void addGeofence(Context context, GeoLockModel geoLock) {
        requestLocationPermission(context, new i() {
            @Override
            public void a() {
                connect(new PlayServicesCallback() {
                    @Override
                    @SuppressLint({"MissingPermission"})
                    public void onConnected() {
                        if (context != null) {
                            // Works like one lock of addGeofences, except that the whole model is
                            // saved with updateGeoLock instead of only setting auto-unlock.
                            Geofence geofence = createGeofence(geoLock.getCode(), geoLock.getLatitude(), geoLock.getLongitude(), geoLock.isExitEvent());
                            LocationServices.GeofencingApi.addGeofences(client, buildGeofencingRequest(geoLock.isExitEvent(), geofence), hasLocationPermission(context));
                            AppUtils.updateGeoLock(geoLock);
                        }
                    }

                    @Override
                    public void onConnectionFailed(ConnectionResult result, String errorMessage) {
                    }
                });
            }
        });
    }

    @Override
    public void removeGeofences(ArrayList<String> requestIds) {
        connect(new PlayServicesCallback() {
            @Override
            public void onConnected() {
                // Removal is posted to the handler, so it runs after work already queued there.
                handler.post(() -> LocationServices.GeofencingApi.removeGeofences(client, requestIds));
            }

            @Override
            public void onConnectionFailed(ConnectionResult result, String failure) {
            }
        });
    }

    private Geofence createGeofence(String code, double lat, double lng, boolean exit) {
        // The radius is in metres: 350 for exit fences and 200 otherwise; -1 means the fence never
        // expires, and the lock code becomes the request id.
        return new Geofence.Builder().setRequestId(code).setCircularRegion(lat, lng, (float) (exit ? 350 : 200)).setExpirationDuration(-1).setTransitionTypes(exit ? 2 : 1).build();
    }

    private GeofencingRequest buildGeofencingRequest(boolean exit, Geofence geofence) {
        return geofencingRequestBuilder(exit).addGeofence(geofence).build();
    }

    private GeofencingRequest.Builder geofencingRequestBuilder(boolean exit) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The initial trigger follows the same exit flag as the fence's transition type.
        builder.setInitialTrigger(exit ? 2 : 1);
        return builder;
    }

    private PendingIntent hasLocationPermission(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent
        // identity, so all fences share one delivery target in GeofenceTransitionsIntentService.
        return PendingIntent.getService(context, 0, new Intent(context, GeofenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void requestLocationUpdates() {
        // A missing or disconnected client skips the request, and queued callbacks then get no
        // fixes.
        if (this.client != null && this.client.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.client, createHighAccuracyRequest(), this);
        }
    }

    private void requestLocation(final Activity activity, final boolean forceUpdate, final GeofenceCallback callback) {
        // A null callback skips everything, including the permission request.
        if (callback != null) {
            requestLocationPermission(activity, new i() {
                @Override
                public void a() {
                    GeofenceManager.this.startLocationUpdates(activity, true, new SettingsCallback() {
                        @Override
                        public void onSuccess() {
                            Location location = GeofenceManager.this.getLastLocation();
                            // Worked case: with forceUpdate false and a cached fix of 40 m, that
                            // fix is handed over at once for a live Activity and no updates start;
                            // a missing fix or one worse than 90 m queues the callback and
                            // requests high-accuracy updates instead.
                            if (forceUpdate || location == null || location.getAccuracy() > 90.0f) {
                                GeofenceManager.this.callbacks.add(callback);
                                GeofenceManager.this.requestLocationUpdates();
                            } else if (activity == null || activity.isFinishing()) {
                                callback.onFailure("Activity finished");
                            } else {
                                callback.onLocation(location);
                            }
                        }

                        @Override
                        public void onRejected() {
                            // Rejected settings end the request with onComplete, not onFailure,
                            // while the b() branch below maps to onCancel.
                            callback.onComplete();
                        }

                        @Override
                        public void onConnectionFailed() {
                            // The message string comes from the Activity, so the Activity must be
                            // non-null here.
                            callback.onFailure(activity.getString(R.string.service_unavailable));
                        }
                    });
                }

                @Override
                public void b() {
                    callback.onCancel();
                }
            });
        }
    }
}
