/*
 * Bound service that turns geofence events and location fixes into automatic unlocks. Each
 * location update walks every stored geo lock. Locks waiting for an enter are unlocked when closer
 * than 200 m, and locks waiting for an exit are confirmed with a second fix when farther than 350
 * m; each decision re-arms the lock's geofence for the opposite transition. Virtual locks are
 * opened with a server status update. Real locks are first found over Bluetooth, then sent a
 * lock-state command with up to 7 attempts 4 s apart.
 */
package com.sysania.fridaylock.geo;

import android.content.Intent;
import android.databinding.Observable;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.bluetoothlegatt.scan.LeScanManager;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.base.BaseScanService;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.NotificationFactory;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeoScanService extends BaseScanService {


    private static final String TAG = GeoScanService.class.getSimpleName();
    private final LeScanManager bleScanner = LeScanManager.getInstance();
    /**
     * Used for enter-zone scans; a failed scan stops the service.
     */
    private LeScanManager.ScanListener enterCallback = new LeScanManager.ScanListener() {
        @Override
        public void onDeviceFound(DeviceModel model) {
            handleDetectedDevice(model.getManufactureData(), false);
        }


        @Override
        public void onScanFailed() {
            stop();
        }
    };
    /**
     * Used by startForegroundDefault. Devices found here re-arm the exit geofence before
     * unlocking, and scan failures are ignored.
     */
    private LeScanManager.ScanListener exitCallback = new LeScanManager.ScanListener() {
        @Override
        public void onDeviceFound(DeviceModel model) {
            handleDetectedDevice(model.getManufactureData(), true);
        }


        @Override
        public void onScanFailed() {
        }
    };


    /**
     * The device's manufacture data is the lock code, so it is looked up directly as a lock.
     */
    private void handleDetectedDevice(String lockCode, boolean isLockOnExit) {
        GeoLockModel geoLockModel = new GeoLockModel(lockCode);
        if (AppUtils.isAutoUnlock(geoLockModel)) {
            Lock lock = AppUtils.findLockByCode(lockCode);
            if (isLockOnExit) {
                postExitForLock(lock);
            }
            // Each new unlock attempt restarts the retry budget that onUnlockFailure counts down.
            lock.setGeoRetryCount(7);
            sendRealLockCommand(lock);
        } else {
            getGeoTracker().removeLock(lockCode);
        }
    }


    @Override
    protected void onScan(Object event) {
        if (event instanceof GeofencingEvent) {
            handleGeofenceEvent((GeofencingEvent) event);
        }
    }

    private void handleGeofenceEvent(GeofencingEvent geofencingEvent) {
        // Only the first triggering geofence decides whether to go on, but checkLocation then
        // evaluates every stored lock against the triggering location.
        String lockCode = extractRequestId(geofencingEvent);
        GeoLockModel geoLockModel = new GeoLockModel(lockCode);
        if (AppUtils.isAutoUnlock(geoLockModel)) {
            checkLocation(geofencingEvent.getTriggeringLocation());
        } else {
            getGeoTracker().removeLock(lockCode);
            // The pending Bluetooth scan for this lock is cancelled too, so isIdle can report
            // true.
            bleScanner.removePending(lockCode);
        }
    }


    private void checkLocation(Location location) {
        onLocationUpdate(location);
    }


    private void checkLockDistance(Lock geoLock, Location location) {
        GeoLockModel lockModel = AppUtils.getGeoLockForLock(geoLock);
        if (lockModel == null) {
            return;
        }
        float distance = distanceTo(lockModel, location, true);
        // Example: a fix 150 m from the lock counts as entered. At 250 m the enter geofence is
        // simply posted again to wait for the next event.
        if (distance < 200) {
            handleLockEntered(geoLock);
        } else {
            postEnterForLock(geoLock);
        }
    }


    private void requestExitCheck(Lock geoLock) {
        // A fresh fix confirms the exit before acting on it.
        getGeoTracker().requestLocation(this, new GeoCallback.Builder()
                .setLocationCallback((location) -> {
                    float distance = distanceTo(AppUtils.getGeoLockForLock(geoLock), location, true);
                    // Confirmation uses the 200 m enter radius, not the 350 m exit radius. A first
                    // fix at 400 m followed by one at 150 m is treated as a false exit, and the
                    // exit geofence is re-armed.
                    if (distance < 200) {
                        Logger.logError(TAG, "False exit event");
                        postExitForLock(geoLock);
                    } else {
                        notifyExit(geoLock);
                        postEnterForLock(geoLock);
                        bleScanner.removePending(geoLock.getCode());
                    }
                    // The service stops after the confirmation either way, because handleExitCheck
                    // kept it running only for this.
                    stop();
                }).build());
    }


    private void handleLockEntered(Lock geoLock) {
        notifyEnter(geoLock);
        // The exit geofence is armed before the unlock, so leaving is tracked even if the unlock
        // fails.
        postExitForLock(geoLock);
        if (geoLock.isVirtual()) {
            sendGeoUnlock(geoLock);
        } else {
            if (AppUtils.isBluetoothEnabled()) {
                handleScanForLock(geoLock);
            } else {
                // Without Bluetooth a real lock cannot be reached, so the user is told and the
                // service stops.
                showNotificationWithTag(NotificationFactory.getDisabledBtNotification(AppUtils.getLockDisplayName(geoLock)), 1002, geoLock.getCode());
                stop();
            }
        }
    }


    private void postEnterForLock(Lock geoLock) {
        postEnterEvent(AppUtils.getGeoLockForLock(geoLock));
    }

    private void postEnterEvent(GeoLockModel geoLockModel) {
        Logger.logError(TAG, "Posting EnterZone geo");
        // The exit flag on the stored model selects which transition the lock waits for;
        // checkModelAtLocation and startForegroundDefault read the same flag.
        geoLockModel.setExitEvent(false);
        getGeoTracker().addGeofence(this, geoLockModel);
    }

    private void postExitForLock(Lock geoLock) {
        postExitEvent(AppUtils.getGeoLockForLock(geoLock));
    }

    private void postExitEvent(GeoLockModel geoLockModel) {
        Logger.logError(TAG, "Posting ExitZone geo");
        geoLockModel.setExitEvent(true);
        getGeoTracker().addGeofence(this, geoLockModel);
    }

    private String extractRequestId(GeofencingEvent geofencingEvent) {
        return geofencingEvent.getTriggeringGeofences().get(0).getRequestId();
    }


    /**
     * Returns false only when a confirmation fix was requested, which keeps onLocationUpdate from
     * stopping the service before that fix arrives.
     */
    private boolean handleExitCheck(Lock geoLock, Location location) {
        boolean canStop = true;
        GeoLockModel model = AppUtils.getGeoLockForLock(geoLock);
        if (model != null) {
            float distance = distanceTo(model, location, true);
            // Between 200 m and 350 m nothing changes except re-arming the exit geofence, which
            // leaves a band where readings do not flip the state.
            if (distance > 350) {
                Logger.logError(TAG, "EXIT EVENT");
                requestExitCheck(geoLock);
                canStop = false;
            } else {
                postExitForLock(geoLock);
            }
        }
        return canStop;
    }

    /**
     * @param model         geo lock to measure from
     * @param clientAddress client location
     * @param logDistance   whether the distance is logged
     * @return distance between location and lock, 0 when model is null
     */
    private float distanceTo(GeoLockModel model, Location clientAddress, boolean logDistance) {
        // Location.distanceBetween writes the distance in meters into index 0; with a null model
        // the zeroed array yields 0.
        float[] distanceResult = new float[3];
        if (model != null) {
            computeDistance(model, clientAddress, distanceResult);
            if (logDistance)
                Logger.logError(TAG, "Distance - " + distanceResult[0] + " m");
        }
        return distanceResult[0];
    }

    private void computeDistance(GeoLockModel model, Location clientAddress, float[] distanceResult) {
        Location.distanceBetween(
                model.getLatitude(),
                model.getLongitude(),
                clientAddress.getLatitude(),
                clientAddress.getLongitude(),
                distanceResult);
    }

    private void handleScanForLock(Lock geoLock) {
        // If the lock is already the connected GATT device, the scan is skipped and the command is
        // sent at once.
        if (isCurrentDevice(geoLock.getCode())) {
            geoLock.setGeoRetryCount(7);
            sendRealLockCommand(geoLock);
        } else {
            bleScanner.startScan(geoLock.getCode(), enterCallback);
        }
    }


    private boolean isCurrentDevice(String code) {
        DeviceModel gattDevice = ConnectionManager.getInstance().getConnectedDevice();
        return gattDevice != null && gattDevice.getManufactureData().equals(code);
    }

    private void sendGeoUnlock(Lock lock) {
        LockUpdateRequest lockUpdate = buildUnlockRequest(lock);
        App.getCoreService().updateLock(withUnlockCallback(lockUpdate, lock));
    }

    private LockUpdateRequest withUnlockCallback(LockUpdateRequest request, Lock lock) {
        // Any property change on the request counts as success; the listener removes itself first,
        // so it fires only once.
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                onUnlockSuccess(lock);
            }
        });
        return request;
    }

    private LockUpdateRequest buildUnlockRequest(Lock lock) {
        LockUpdateRequest updatedLock = new LockUpdateRequest();
        updatedLock.setId(lock.getId());
        updatedLock.setStatus("geoopen");
        return updatedLock;
    }

    private void sendRealLockCommand(Lock real) {
        Logger.logError(TAG, "sendCommandForRealLock: " + real.getCode());
        App.getCoreService().updateLockState(true, withRealLockCallback(real), true);
    }

    private Lock withRealLockCallback(Lock lock) {
        lock.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                lock.removeOnPropertyChangedCallback(this);
                // isSuccess decides between finishing and retrying once the lock object reports a
                // change.
                if (lock.isSuccess()) {
                    onUnlockSuccess(lock);
                } else {
                    onUnlockFailure(lock);
                }
            }
        });
        return lock;
    }

    private void onUnlockSuccess(Lock lock) {
        App.getSessionService().setAutoUnlocked(true);
        sendLockedBroadcast(lock.getCode());
        notifyUnlock(lock);
        stop();
    }

    private void onUnlockFailure(Lock lock) {
        // The retry counter is decremented inside this log message, so this line must stay.
        // Starting from 7, failures bring it to 6 down to 1, each one rescheduling; the failure
        // that reaches 0 ends the run, giving 7 attempts in total.
        Logger.logError(TAG, "Callback fail for " + lock.getCode() + " retry left : " + lock.decGeoRetryCount());
        if (lock.getGeoRetryCount() > 0) {
            getHandler().postDelayed(() -> sendRealLockCommand(lock), 4000);
        } else {
            notifyProblem(lock);
            Logger.logError(TAG, "Geo Unlock failed after 7 attemps with lock " + lock.getCode());
            stop();
        }
    }

    @Override
    protected IBinder createBinder() {
        return new LocalBinder();
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean isIdle() {
        // The service counts as idle once the Bluetooth scanner holds no pending devices.
        return !bleScanner.hasPendingDevices();
    }

    private void sendLockedBroadcast(String lockCode) {
        Logger.logError(TAG, "sendLockedBroadcast code - " + lockCode);
        App.getSessionService().setAutoUnlocked(true);
        Intent wearIntent = new Intent("com.sysania.fridaylock.auto_unlock");
        wearIntent.putExtra("EXTRA_LOCK_CODE", lockCode);
        sendBroadcast(wearIntent);
    }


    /**
     * All geo notifications use id 1002 tagged with the lock code, so each lock shows only its
     * latest event.
     */
    private void notifyExit(Lock geoLock) {
        String message
                = getString(R.string.geo_event, getString(R.string.friday_assist_exit_geo), AppUtils.getLockDisplayName(geoLock));
        showNotificationWithTag(NotificationFactory.getLockUnlockNotification(getString(R.string.friday_assist), message, false), 1002, geoLock.getCode());

    }

    private void notifyProblem(Lock geoLock) {
        String message
                = getString(R.string.geo_problem, AppUtils.getLockDisplayName(geoLock));
        showNotificationWithTag(NotificationFactory.getLockUnlockNotification(getString(R.string.friday_assist), message, false), 1002, geoLock.getCode());

    }

    private void notifyUnlock(Lock geoLock) {
        String message
                = getString(R.string.unlock_event, AppUtils.getLockDisplayName(geoLock));
        showNotificationWithTag(NotificationFactory.getLockUnlockNotification(getString(R.string.friday_assist), message, false), 1002, geoLock.getCode());

    }

    private void notifyEnter(Lock geoLock) {
        String message
                = getString(R.string.friday_assist_enter_geo, AppUtils.getLockDisplayName(geoLock));
        showNotificationWithTag(NotificationFactory.getLockUnlockNotification(getString(R.string.friday_assist), message, true), 1002, geoLock.getCode());

    }


    /**
     * GeofenceTransitionsIntentService calls this after a lock is deleted, either directly or once
     * its bind completes.
     */
    public void removeLock(String lockCode) {
        bleScanner.removePending(lockCode);
        stop();
    }

    public void retryForeground() {
        // Forces a single location request. A fix runs the normal per-lock check, while a stop
        // from the tracker falls back to a Bluetooth scan for enter-zone locks.
        getGeoTracker().requestLocationChecked(this, new GeoCallback.Builder()
                .setLocationCallback((location) -> onLocationUpdate(location))
                .setStopCallback(() -> startForegroundDefault())
                .build(), true);
    }

    private void startForegroundDefault() {
        Logger.logError(TAG, "tryScanEnterZoneLocks");
        List<GeoLockModel> models = AppUtils.getAllGeoLocks();
        ArrayList<String> leAutoUnlocks = new ArrayList<>();
        for (GeoLockModel model : models) {
            // Only locks still waiting for an enter are scanned for.
            if (!model.isExitEvent()) {
                leAutoUnlocks.add(model.getCode());
            }
        }
        if (!leAutoUnlocks.isEmpty()) {
            bleScanner.startScanForLocks(leAutoUnlocks, exitCallback);
        }
    }


    private void onLocationUpdate(Location location) {
        List<GeoLockModel> models = AppUtils.getAllGeoLocks();
        boolean canStop = true;
        for (GeoLockModel model : models) {
            // canStop stays true unless some exit check is waiting for its confirmation fix.
            if (!checkModelAtLocation(model, location)) {
                canStop = false;
            }
        }
        updateAlarmInterval(location, models);

        if (canStop) {
            stop();
        }
    }

    private void updateAlarmInterval(Location location, List<GeoLockModel> models) {
        // Starts at 4 minutes and keeps the smallest interval of any lock; with no locks it stays
        // at 4.
        int alarmIntervalMinutes = 4;
        for (GeoLockModel model : models) {
            float distance = distanceTo(model, location, false);
            int timerInterval;
            // Example: locks at 150 m and 7000 m give 1 and 4 minutes, so the alarm repeats every
            // minute. A lock at 50 m or at 3000 m gives 2 minutes.
            if (distance > 6000) {
                timerInterval = 4;
            } else if (distance < 90 || distance > 2000) {
                timerInterval = 2;
            } else {// 90 <= distance <= 2000
                timerInterval = 1;
            }
            if (timerInterval < alarmIntervalMinutes) {
                // keep the shortest interval over all locks
                alarmIntervalMinutes = timerInterval;
            }
        }
        scheduleAlarm(alarmIntervalMinutes);
    }

    private void scheduleAlarm(int alarmIntervalMinutes) {
        // The periodic alarm only runs while the screen is off; with the screen on it is
        // cancelled.
        if (App.getSessionService().isScreenOff()) {
            AlarmReceiver.restartAlarm(this, alarmIntervalMinutes);
        } else {
            AlarmReceiver.cancelAlarm(this);
        }
    }


    private boolean checkModelAtLocation(GeoLockModel model, Location location) {
        if (AppUtils.isAutoUnlock(model)) {
            Lock lock = AppUtils.findLockByCode(model.getCode());
            if (model.isExitEvent()) {
                return handleExitCheck(lock, location);
            } else {
                checkLockDistance(lock, location);
            }
        } else {
            // A lock whose auto unlock is turned off is removed from geo tracking.
            getGeoTracker().removeLock(model.getCode());
        }
        return true;
    }


    class LocalBinder extends Binder {
        /**
         * Lets the bound GeofenceTransitionsIntentService reach this instance directly.
         */
        public GeoScanService getService() {
            return GeoScanService.this;
        }
    }

}
