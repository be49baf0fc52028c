/*
 * Runs a lock's setup screen. It keeps the lock's stored settings in sync with the store, submits
 * the lock update and then refreshes places, runs a geofence location check for the lock, and
 * performs a test connection that shows debug info. Most actions are posted to the shared handler
 * and report back through view callbacks fired from request listeners or GeoListener events. The
 * location check needs the app to be exempt from battery optimizations. When it is not,
 * requestLocationPermission sets a flag that onResume uses to retry once the user comes back.
 */
package com.sysania.fridaylock.presenters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.command.BasicLockCommand;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.geo.GeoListener;
import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.contracts.MenuCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

public class LockSetupPresenter extends BasePresenter {

    private static final String TAG = "aj";

    private final Lock lock;
    private final MenuCallbacks view;
    private LockSettings settings;
    private boolean locationFound;
    /**
     * Set by requestLocationPermission and consumed on the next onResume, so the exemption is
     * re-checked only once per request.
     */
    private boolean awaitingPermission;

    private LockSetupPresenter(Lock lock, MenuCallbacks view) {
        this.lock = lock;
        this.view = view;
        loadSettings();
    }

    public static LockSetupPresenter create(Lock lock, MenuCallbacks view) {
        return new LockSetupPresenter(lock, view);
    }

    /**
     * An empty stored combined version is filled from the device model known for this lock's code,
     * and it is saved only if that gave a value. After that, every property change on the settings
     * object is written back through refreshSettings.
     */
    private void loadSettings() {
        settings = getSettingsStore().getLockSettings(lock.getCode());
        if (TextUtils.isEmpty(settings.getCombinedVersion())) {
            settings.setCombinedVersion(readDeviceVersion());
            if (!TextUtils.isEmpty(settings.getCombinedVersion())) {
                refreshSettings();
            }
        }
        settings.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                refreshSettings();
            }
        });
    }

    /**
     * Returns an empty string when the request sender has no device under this code, which leaves
     * the stored version empty.
     */
    private String readDeviceVersion() {
        DeviceModel model = getRequestSender().getDevices().get(lock.getCode());
        return model != null ? model.getReadableVersion() : "";
    }

    public void refreshSettings() {
        // Saves are posted, so they run on the shared handler in the order the changes arrive.
        post(() -> getSettingsStore().setSettings(settings, lock.getCode()));
    }

    public LockSettings getSettings() {
        return settings;
    }

    public void submitUpdate() {
        // The request carries only the lock id, and the lock's geofence is removed before sending,
        // whatever the outcome.
        post(() -> {
            LockUpdateRequest request = new LockUpdateRequest();
            request.setId(lock.getId());
            view.showProgress();
            observeUpdate(request);
            GeoManager.getInstance().removeLock(lock.getCode());
            getRequestSender().updateLockWithCode(request, lock.getCode());
        });
    }

    /**
     * On success the flow moves on to refreshing places while progress stays shown; on failure
     * progress is hidden and no message is shown.
     */
    private void observeUpdate(LockUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                if (request.isSuccess()) {
                    fetchPlaces();
                } else {
                    view.hideProgress();
                }
            }
        });
    }

    private void fetchPlaces() {
        post(() -> {
            PlacesResponse response = new PlacesResponse();
            observePlaces(response);
            getRequestSender().requestPlaces(response, false);
            getSettingsStore().setProductAdded(true);
        });
    }

    /**
     * Progress is hidden on any reply, but onPlacesFetched is called only for a successful one.
     */
    private void observePlaces(PlacesResponse response) {
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                view.hideProgress();
                if (response.getSuccess()) {
                    view.onPlacesFetched();
                }
            }
        });
    }

    /**
     * Tracking starts only when the app is exempt from battery optimizations; otherwise the view
     * gets onPermissionDenied.
     */
    public void startLocationCheck(Activity activity) {
        if (!AppUtils.isIgnoringBatteryOptimizations(activity)) {
            view.onPermissionDenied();
        } else {
            startLocationTracking(activity);
        }
    }

    private void startLocationTracking(Activity activity) {
        post(() -> {
            view.onLocationSearchStarted();
            // Reset on each run so that the first onEnter of this run is reported.
            locationFound = false;
            GeoManager.getInstance().addGeofenceForLock(activity, lock.getCode(), createLocationListener());
        });
    }

    private GeoListener createLocationListener() {
        return new GeoListener() {
            @Override
            public void onEnter(String reason) {
                view.hideProgress();
                // Only the first entry after a start is reported; later entries only hide
                // progress.
                if (!locationFound) {
                    view.onLocationFound(reason);
                }
                locationFound = true;
            }

            @Override
            public void onExit(String reason) {
                view.onLocationLost(reason);
            }

            @Override
            public void onComplete() {
                view.onLocationComplete();
            }

            @Override
            public void onCancel() {
                view.onLocationCancelled();
            }
        };
    }

    public void stopTracking() {
        GeoManager.getInstance().removeLock(lock.getCode());
    }

    public boolean isLocationFound() {
        return locationFound;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is forwarded to GeoManager; other results are ignored.
        if (requestCode == 28690) {
            GeoManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void disposeGeofence() {
        GeoManager.getInstance().stopAll();
        GeoManager.getInstance().stopProvider();
    }

    public void connect(Lock lockModel) {
        if (lockModel == null) {
            view.showError(getStringRes(R.string.no_information_about_lock));
        } else {
            post(() -> {
                view.onConnecting();
                DeviceModel model = ConnectionManager.getInstance().getConnectedDevice();
                // Pending requests are left alone only when a device is connected and its
                // manufacture data equals this lock's code; in every other case they are cancelled
                // before the command runs.
                if (model == null || !model.getManufactureData().equals(lockModel.getCode())) {
                    getRequestSender().cancelPending();
                }
                new BasicLockCommand(lockModel, createConnectListener()).execute(false);
            });
        }
    }

    private ConnectionCallback createConnectListener() {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                view.hideProgress();
                view.showDebugInfo(model.getDebugInfo().readable());
                ConnectionManager.getInstance().disconnect();
            }

            @Override
            public void onError(String reason) {
                // An empty reason does nothing, so progress stays shown.
                if (!TextUtils.isEmpty(reason)) {
                    view.hideProgress();
                    Logger.logError(TAG, "connectToLock failed with - " + reason);
                    view.showError(reason);
                }
            }
        };
    }

    /**
     * After a battery-optimization request, tracking starts if the exemption is now granted,
     * otherwise the view gets onLocationUnavailable. GeoManager tracking is resumed on every call.
     */
    public void onResume(Activity activity) {
        if (awaitingPermission) {
            awaitingPermission = false;
            if (AppUtils.isIgnoringBatteryOptimizations(activity)) {
                startLocationTracking(activity);
            } else {
                view.onLocationUnavailable();
            }
        }
        if (GeoManager.getInstance() != null) {
            GeoManager.getInstance().resumeTracking();
        }
    }

    public void requestLocationPermission(Context context) {
        awaitingPermission = true;
        AppUtils.requestIgnoreBatteryOptimization(context);
    }

}
