/*
 * Implements the ServerApi facade on top of BaseController. Lock commands go through a
 * per-presenter CommandQueue, and device records live in a static map that every presenter shares
 * and that is saved to storage. Server work is delegated to five services that subclasses supply:
 * session, firmware, profile, validation and lock. The CryptoManager key is reset when a presenter
 * is built and set from a device before it is used. The wrapper returned by wrapCallback resumes
 * the queue when a command completes or fails.
 */
package com.sysania.fridaylock.core.base;

import android.content.Intent;
import android.text.TextUtils;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ActionCallback;
import com.sysania.fridaylock.core.callbacks.CompletionCallback;
import com.sysania.fridaylock.core.callbacks.ConnectionListener;
import com.sysania.fridaylock.core.callbacks.FirmwareCallback;
import com.sysania.fridaylock.core.callbacks.ProfileCallback;
import com.sysania.fridaylock.core.callbacks.RequestCallback;
import com.sysania.fridaylock.core.callbacks.ServerApi;
import com.sysania.fridaylock.core.callbacks.ValidationCallback;
import com.sysania.fridaylock.core.command.CommandQueue;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.LockCommand;
import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.LockAddModel;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.LogoutModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.ProgressUpdateModel;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.models.ValidationModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.crypto.CryptoManager;

import java.util.HashMap;

public abstract class BasePresenter extends BaseController implements ServerApi {

    /**
     * Loaded once from the session service's added locks when the class initializes, and keyed by
     * manufacture data. getDevices hands out this same map, not a copy, so any change a caller
     * makes is seen by every presenter.
     */
    private static final HashMap<String, DeviceModel> devices = App.getSessionService().getAddedLocks();
    private CommandQueue subscriptions;

    protected BasePresenter() {
        subscriptions = new CommandQueue();
        resetDeviceState();
    }

    private void resetDeviceState() {
        // Runs both at construction and at the start of prepareDevice, so a previous device's key
        // is not carried into the next preparation.
        CryptoManager.getInstance().initStoredKey();
    }

    @Override
    public void cancelPending() {
        ConnectionManager.getInstance().disconnect();
        if (subscriptions != null) {
            // This only empties the queue; the listener set through isConnected stays registered.
            subscriptions.clear();
        }
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void execute(LockCommand command) {
        if (subscriptions == null) {
            subscriptions = new CommandQueue();
        }
        // The queue is recreated here if it is null, so commands can be enqueued even after it is
        // gone.
        subscriptions.enqueue(command);
    }

    @Override
    public void saveDevice(DeviceModel device) {
        // A device with the same manufacture data replaces the earlier entry. The whole map is
        // then saved, and that device's stored settings are updated.
        devices.put(device.getManufactureData(), device);
        getStorage().setAddedLocks(devices);
        updateSettings(device);
    }

    private void updateSettings(DeviceModel device) {
        // Settings are read under the manufacture data, only the two version fields are
        // overwritten, and the result is written back under the same key, so all other settings
        // are kept.
        LockSettings settings = getStorage().getLockSettings(device.getManufactureData());
        settings.setVersion(device.getAppVersion());
        settings.setCombinedVersion(device.getReadableVersion());
        getStorage().setSettings(settings, device.getManufactureData());
    }

    @Override
    public void prepareDevice(DeviceModel device) {
        resetDeviceState();
        // A null device only gets the reset. The lock key is applied only when it is non-empty;
        // otherwise the key left by initStoredKey is kept, while the key id is always set.
        if (device != null) {
            CryptoManager cryptoManager = CryptoManager.getInstance();
            cryptoManager.setKeyId(device.getKeyId());
            if (!TextUtils.isEmpty(device.getLockKey())) {
                cryptoManager.setKey(device.getLockKey());
            }
        }
    }

    /**
     * The wrapper resumes the command queue after onComplete and onError, running the caller's
     * optional callback first. onUpdated and onStateChanged pass through without resuming.
     */
    @Override
    public ConnectionCallback wrapCallback(final ConnectionCallback callback) {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel device) {
                if (callback != null) {
                    callback.onComplete(device);
                }
                subscriptions.resume();
            }

            @Override
            public void onUpdated(DeviceModel device) {
                if (callback != null) {
                    callback.onUpdated(device);
                }
            }

            @Override
            public void onStateChanged(boolean success) {
                if (callback != null) {
                    callback.onStateChanged(success);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
                subscriptions.resume();
            }
        };
    }

    @Override
    public void stopRequests() {
        if (subscriptions != null) {
            // Detaching the listener does not clear or stop the queue; pending commands stay
            // queued.
            subscriptions.setListener((ConnectionListener) null);
        }
    }

    @Override
    public boolean isConnected(ConnectionListener callback) {
        if (subscriptions != null) {
            // This call also registers the listener. It returns true when the queue is not idle,
            // so it reports pending work rather than checking the device link itself.
            subscriptions.setListener(callback);
        }
        return subscriptions != null && !subscriptions.isIdle();
    }

    @Override
    public void requestCompletion(final CompletionCallback callback) {
        // The completion runs once the session service has logged in or refreshed the token; a
        // null callback is allowed and skipped.
        getSessionService().ensureLoggedIn(
                () -> {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
        );
    }

    @Override
    public void updatePushToken() {
        getSessionService().registerForPush();
    }

    @Override
    public void logout(final LogoutModel model) {
        // Connections drop before the logout request is sent. Devices, storage, key and pending
        // API calls are cleared in the callback given to logout, and only then is the
        // model marked successful.
        cancelPending();
        getSessionService().logout(
                model.toJson(),
                () -> {
                    // This clears the static map, so every presenter sees no devices after logout,
                    // not just this one.
                    devices.clear();
                    getStorage().clearStorage();
                    CryptoManager.getInstance().resetKey();
                    getApi().cancelAll();
                    model.setSuccess();
                }
        );
    }

    /**** Validation ****/

    /**
     * Check invitation - code is verified, then unconfirmed user data is stored
     */
    @Override
    public void checkInvitationCode(ValidationModel model) {
        getValidationService().validateInvitation(model);
    }

    /**
     * Check phone number
     */
    @Override
    public void sendPhone(final ValidationModel model) {
        getValidationService().validatePhone(model);
    }

    /**
     * Final check, marks the user as logged in
     */
    @Override
    public void sendCode(final ValidationModel model) {
        getValidationService().validateLogin(model);
    }

    @Override
    public void sendData(byte[] command) {
        // sendData, sendPublicKey and routeToServer each pass their argument unchanged to a
        // lock-service method of a different name.
        getLockService().sendEnvelope(command);
    }

    @Override
    public void sendPublicKey(String command) {
        getLockService().fetchMessages(command);
    }

    @Override
    public void routeToServer(String command) {
        getLockService().handleMessage(command);
    }

    /**
     * Add new lock
     */
    @Override
    public void addLock(LockAddModel model) {
        // LockAddCallback copies the boolean result onto the model.
        getLockService().checkConversion(model.toJson(), LockAddCallback.create(model));
    }

    @Override
    public void updateLock(LockUpdateRequest request) {
        // Sends the request's id together with its JSON body; LockUpdateCallback copies the status
        // and data back onto the request.
        getLockService().requestWithMessage(request.getId(), request.toJson(), LockUpdateCallback.create(request));
    }

    @Override
    public void updateLockWithCode(LockUpdateRequest request, String key) {
        // Only the id is sent. The settings stored under the key are set to null right after the
        // request is issued, without waiting for its status.
        getLockService().requestSimple(request.getId(), LockUpdateStatusCallback.create(request));
        App.getSessionService().setSettings(null, key);
    }

    @Override
    public void checkFirmware(CheckFirmwareRequest request) {
        getFirmwareService().checkFirmware(request);
    }

    @Override
    public void sendRequest(CanUpdateFirmwareRequest request) {
        getFirmwareService().canUpdateFirmware(request);
    }

    @Override
    public void downloadFirmware(ProgressUpdateModel request) {
        getFirmwareService().downloadFirmware(request);
    }

    @Override
    public HashMap<String, DeviceModel> getDevices() {
        return devices;
    }

    @Override
    public void updateProfile(ProfileUpdateRequest request) {
        // Despite the name, this only loads the profile and copies it into the request;
        // saveProfile is the method that sends an update.
        getProfileService().loadProfile(ProfileUpdateCallback.create(request));
    }

    @Override
    public void saveProfile(ProfileUpdateRequest request) {
        getProfileService().updateProfile(request);
    }

    @Override
    public void sendInvitation(InvitationRequestModel request) {
        getProfileService().sendInvitation(request);
    }

    @Override
    public void sendProfileUpdate(UserProfileUpdateRequest request) {
        getProfileService().updateUserProfile(request);
    }

    @Override
    public void refreshProfile() {
        // Only the action "PROFILE_BROADCAST" is broadcast; the loaded profile itself is not
        // passed on.
        getProfileService().loadProfile(profile -> App.getInstance().sendBroadcast(new Intent("PROFILE_BROADCAST")));
    }

    @Override
    public void requestPlaces(PlacesResponse response, boolean remote) {
        // The remote flag goes straight to the profile service. Places and server are copied
        // before setSuccess, so observers see a filled response, and the loaded places are then
        // passed to AppUtils.removeStaleGeoLocks.
        getProfileService().loadPlaces(loaded -> {
            response.setPlaces(loaded.getPlaces());
            response.setServer(loaded.getServer());
            response.setSuccess();
            AppUtils.removeStaleGeoLocks(loaded.getPlaces());
        }, remote);
    }

    @Override
    public void refreshAccess() {
        // Always uses remote=false, and only broadcasts "ACCESS_BROADCAST" once the places have
        // loaded.
        getProfileService().loadPlaces(response -> App.getInstance().sendBroadcast(new Intent("ACCESS_BROADCAST")), false);
    }

    @Override
    public void requestPlaceList(PlacesResponse response, boolean updateLocks) {
        // Unlike requestPlaces, the server field is not copied and stale geo locks are not removed.
        getProfileService().getPlacesCached(loaded -> {
            response.setPlaces(loaded.getPlaces());
            response.setSuccess();
        }, updateLocks);
    }

    /**
     * Each subclass supplies these five services, and every delegating method above calls one of
     * them on each use.
     */
    protected abstract ActionCallback getSessionService();

    protected abstract FirmwareCallback getFirmwareService();

    protected abstract ProfileCallback getProfileService();

    protected abstract ValidationCallback getValidationService();

    protected abstract RequestCallback getLockService();
}
