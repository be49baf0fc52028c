/*
 * Base for the two geofence providers, holding the permission and settings checks they share.
 * startWithPermission first secures the location permission, then requires both network and GPS
 * location to be on. It reports through a GeoListenerAdapter: onStart when ready, onPause when
 * location stays off or a settings change is rejected, onStop when the settings request cannot
 * connect, and onResume when the permission step fails. Subclasses set active, which GeoManager
 * reads to decide whether the provider may be swapped.
 */
package com.sysania.fridaylock.geo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.sysania.fridaylock.geo.playservices.GeofenceManager;
import com.sysania.fridaylock.models.GeoLockModel;
import com.github.euzee.permission.f;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public abstract class GeoProvider {

    protected boolean active;

    boolean isActive() {
        return active;
    }

    protected GeoProvider() {
    }

    static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    protected String buildMapsUrl(Location location) {
        // Latitude and longitude form the query, with the accuracy appended as plain text after
        // them.
        return "https://www.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude() + " acu - " + location.getAccuracy();
    }

    static boolean isLocationEnabled(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Any exception while querying leaves both flags false, so location counts as off.
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
        }
        // Both providers are required; a device with only network location enabled reports false
        // here.
        return network_enabled && gps_enabled;
    }


    protected void requestLocationPermission(final Context context, final com.github.euzee.permission.i callback) {
        // A null context goes straight to the failure branch, which startWithPermission maps to
        // onResume.
        if (context == null) {
            callback.b();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission(context)) {
            f.c(context, callback);
        } else {
            callback.a();
        }
    }

    static boolean hasLocationPermission(Context context) {
        // Both fine and coarse location must be granted; either one alone counts as no permission.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }


    protected void startWithPermission(final Context context, final GeoListenerAdapter callback) {
        requestLocationPermission(context, new com.github.euzee.permission.i() {
            @Override
            public void a() {
                if (isLocationEnabled(context)) {
                    callback.onStart();
                } else if ((GeoProvider.this instanceof GeofenceManager) && isPlayServicesAvailable(context)) {
                    GeoProvider.this.startLocationUpdates(context, false, new SettingsCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onStart();
                        }

                        @Override
                        public void onRejected() {
                            callback.onPause();
                        }

                        @Override
                        public void onConnectionFailed() {
                            callback.onStop();
                        }
                    });
                } else {
                    callback.onPause();
                }
            }

            @Override
            public void b() {
                callback.onResume();
            }
        });
    }

    /**
     * Empty by default, so providers that need to react to returning from settings or to activity
     * results override these.
     */
    public void resumeAfterSettings() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public abstract void addGeofenceForLock(Activity activity, String lockCode, GeoListener callback);

    public abstract void startLocationPending(Context context, GeoCallback callback, FailureCallback failureCallback, boolean forceOnce);
    public abstract void addGeofence(Context context, GeoLockModel geoLockModel);

    public abstract void addGeofences(Context context, List<GeoLockModel> geoLock);

    public abstract void startLocationUpdates(Context context, boolean isTemp, SettingsCallback callback);

    public abstract void removeGeofences(ArrayList<String> geofenceRequestIds);

    public abstract void disconnect();

    public abstract void stop();
}
