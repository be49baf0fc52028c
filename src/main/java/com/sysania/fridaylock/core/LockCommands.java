/*
 * Concrete BasePresenter that creates one controller per service area on its first request and
 * reuses it afterwards; the areas are auth, firmware, profile, validation and envelope routing.
 * Lock toggles run as commands. Their callbacks set the Lock model's status string, report the
 * state to the server through updateLock, and mark the lock successful. Errors reach the lock
 * through LockCallback. execute, wrapCallback and updateLock are inherited from BasePresenter.
 */
package com.sysania.fridaylock.core;

import com.sysania.fridaylock.core.base.BasePresenter;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.NotImplementedCommand;
import com.sysania.fridaylock.core.command.ToggleCommand;
import com.sysania.fridaylock.core.callbacks.ActionCallback;
import com.sysania.fridaylock.core.callbacks.FirmwareCallback;
import com.sysania.fridaylock.core.callbacks.ProfileCallback;
import com.sysania.fridaylock.core.callbacks.RequestCallback;
import com.sysania.fridaylock.core.callbacks.ValidationCallback;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;

class LockCommands extends BasePresenter {

    /**
     * Each field stays null until its getter first runs.
     */
    private ActionCallback authService;
    private RequestCallback envelopeService;
    private ValidationCallback settingsService;
    private FirmwareCallback firmwareService;
    private ProfileCallback profileService;

    @Override
    protected ActionCallback getSessionService() {
        if (authService == null) {
            authService = new AuthController();
        }
        return authService;
    }

    @Override
    protected FirmwareCallback getFirmwareService() {
        if (firmwareService == null) {
            firmwareService = new FirmwareController();
        }
        return firmwareService;
    }

    @Override
    protected ProfileCallback getProfileService() {
        if (profileService == null) {
            profileService = new ProfileAndPlacesService();
        }
        return profileService;
    }

    @Override
    protected ValidationCallback getValidationService() {
        if (settingsService == null) {
            settingsService = new ValidationPresenter();
        }
        return settingsService;
    }

    @Override
    protected RequestCallback getLockService() {
        if (envelopeService == null) {
            envelopeService = new EnvelopeRouter();
        }
        return envelopeService;
    }

    @Override
    public void updateLockState(boolean status, Lock lock, boolean isGeoTriggered) {
        execute(new ToggleCommand(lock, status, wrapCallback(new LockCallback(lock) {

            @Override
            public void onComplete(DeviceModel device) {
                // geo-triggered openings are reported to the server with their own status
                String requestStatus = device.latestCommand() ? (isGeoTriggered ? "geoopen" : "open") : "closed";
                // The local status is always "open" or "closed", while the server status can also
                // be "geoopen"; for example, a geo-triggered open stores "open" on the lock and
                // sends "geoopen".
                String openData = device.latestCommand() ? "open" : "closed";
                lock.setStatus(openData);
                updateLock(buildUpdateRequest(lock, requestStatus));
                lock.setSuccess(true, "");
            }

            @Override
            public void onStateChanged(boolean success) {
                // The success flag is read as the open state. This path reports to the server but
                // does not mark the lock successful.
                String openData = success ? "open" : "closed";
                lock.setStatus(openData);
                updateLock(buildUpdateRequest(lock, openData));
            }
        })));
    }

    private LockUpdateRequest buildUpdateRequest(Lock lock, String requestStatus) {
        // Only the id and the status are set on the update request.
        LockUpdateRequest updateRequest = new LockUpdateRequest();
        updateRequest.setId(lock.getId());
        updateRequest.setStatus(requestStatus);
        return updateRequest;
    }

    /**
     * Follows the same flow as updateLockState but uses NotImplementedCommand and has no geo
     * status. Inside the callbacks a local string shadows the boolean parameter.
     */
    @Override
    public void updateRemoteLockState(boolean openData, Lock lock) {
        execute(new NotImplementedCommand(lock, openData, wrapCallback(new LockCallback(lock) {

            @Override
            public void onComplete(DeviceModel device) {
                String openData = device.latestCommand() ? "open" : "closed";
                lock.setStatus(openData);
                updateLock(buildUpdateRequest(lock, openData));
                lock.setSuccess(true, "");
            }

            @Override
            public void onStateChanged(boolean success) {
                String openData = success ? "open" : "closed";
                lock.setStatus(openData);
                updateLock(buildUpdateRequest(lock, openData));
            }
        })));
    }

    /**
     * Common base for the toggle callbacks: any error marks the lock failed with the message, and
     * device updates are ignored.
     */
    abstract class LockCallback extends ConnectionCallback {
        private Lock lock;

        LockCallback(Lock lock) {
            this.lock = lock;
        }

        @Override
        public void onError(String message) {
            lock.setSuccess(false, message);
        }

        @Override
        public void onUpdated(DeviceModel deviceModel) {
        }
    }
}
