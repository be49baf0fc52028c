/*
 * Drives the lock pager: refresh asks for places, onPlacesLoaded stores them and the latest
 * PlacesResponse, flattens them into lockList and starts a timed Bluetooth scan. Scan results come
 * back through scanListener, where each seen device updates its lock (battery, status, pending
 * refresh, firmware offer) and the final code list marks unseen real locks inactive or remote. The
 * places list and pendingResponse are shared by all of these paths, so scan handling only acts
 * once a successful load has happened. Actions that need Bluetooth and, on API 23 and up, location
 * pass through checkPermissionsAndRun.
 */
package com.sysania.fridaylock.presenters2;

import android.content.Context;
import android.databinding.Observable;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.bluetoothlegatt.scan.TimedScanner;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.LockCommand;
import com.sysania.fridaylock.core.command.LockStateCommand;
import com.sysania.fridaylock.core.command.RefreshCommand;
import com.sysania.fridaylock.core.command.ResponseCommand;
import com.sysania.fridaylock.core.callbacks.ConnectionListener;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockAddModel;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.contracts.LockCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LockListPresenter extends BasePresenter {

    private static final String TAG = "w";
    private final Context context;

    private final LockCallbacks view;

    /**
     * One scanner per presenter; startScan registers its state receiver on context and stopScan
     * and startFirmwareUpdate unregister it.
     */
    private final TimedScanner scanner = new TimedScanner();

    /**
     * Places from the last successful load that differed from the previous list; lookups by code
     * search this list.
     */
    private List<Place> places = new ArrayList<>();
    /**
     * One entry per lock, built by splitByLocks for the pager; getLockList hands out this same
     * object, which splitPlaces clears and refills rather than replaces.
     */
    private List<Place> lockList = new ArrayList<>();

    /**
     * Set when GeoLauncher takes its second callback; the next onResume clears it instead of
     * starting a scan.
     */
    private boolean locationPending;
    /**
     * Null until the first successful load; isPending guards every read in the scan path, and
     * updateFirmware expects it to be set.
     */
    private PlacesResponse pendingResponse;
    /**
     * True between startFirmwareUpdate and onRefresh; while true, onLockAdded only flags that
     * places changed instead of reloading.
     */
    private boolean refreshing;

    /**
     * Passed to isConnected as the key for the scan state; a connection stops the scan and a
     * disconnection starts it again.
     */
    private ConnectionListener scanCallbacks = new ConnectionListener() {
        @Override
        public void onConnected() {
            stopScan();
        }

        @Override
        public void onDisconnected() {
            startScan();
        }
    };

    /**
     * Both results stop the scan first when one is running, then hand off to the presenter's own
     * handlers.
     */
    private final TimedScanner.ResultListener scanListener = new TimedScanner.ResultListener() {
        @Override
        public void onDeviceFound(DeviceModel device) {
            if (isScanning()) {
                stopScan();
            }
            LockListPresenter.this.onDeviceFound(device);
        }

        @Override
        public void onScanFinished(ArrayList<String> codes) {
            if (isScanning()) {
                stopScan();
            }
            onCodesFound(codes);
        }
    };
    // Set when the place list was replaced, so callbacks look the lock up again
    private boolean needsSync = false;

    private LockListPresenter(Context context, LockCallbacks view) {
        this.context = context;
        this.view = view;
    }

    public static LockListPresenter create(Context context, LockCallbacks view) {
        return new LockListPresenter(context, view);
    }

    /**
     * Devices are matched to locks by their manufacture data against the lock code; a device with
     * no matching lock is ignored.
     */
    private void onDeviceFound(DeviceModel device) {
        Lock lock = findLock(device.getManufactureData());
        if (lock != null) {
            updateLockFromDevice(lock, device);
            markActive(lock);
            connectLock(lock);
        }
    }

    private void connectLock(Lock lock) {
        // markActive has just set the lock active, so this passes for a real lock once a pending
        // response is present.
        if (isPending() && isUsable(lock)) {

            if (isPendingCode(lock.getCode())) {
                removePendingLock(lock);
            }

            // needsFirmwareUpdate is false for a cached response, so firmware offers only follow a
            // network result.
            if (needsFirmwareUpdate()) {
                updateFirmware();
            }
        }
    }

    private boolean isPending() {
        return pendingResponse != null && pendingResponse.isPending();
    }

    private boolean isUsable(Lock lock) {
        return lock != null && !lock.isVirtual() && lock.isActive();
    }

    private boolean isPendingCode(String code) {
        return pendingResponse.getPendingCodes().contains(code);
    }

    private boolean needsFirmwareUpdate() {
        return !pendingResponse.isFromPref() && pendingResponse.isFwUpdateNeeded();
    }

    /**
     * The code is removed after sending the RefreshCommand so that later sightings of the same
     * lock do not send it again.
     */
    private void removePendingLock(Lock lock) {

        getRequestSender()
                .execute(new RefreshCommand(lock, getRequestSender().wrapCallback((ConnectionCallback) null)));

        pendingResponse.getPendingCodes().remove(lock.getCode());
    }

    /**
     * The break leaves only the inner loop, so the search goes on through later places and the
     * last match wins; with code ab12 in places A and B, B's lock is returned. Codes are compared
     * ignoring case.
     */
    private Lock findLock(String code) {
        Lock result = null;
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                if (lock.getCode().equalsIgnoreCase(code)) {
                    result = lock;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Offers at most one update per call: the first code whose lock is found and active is shown
     * and removed, so the next call offers the next one. Removing inside the loop is allowed
     * because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    public void updateFirmware() {
        CopyOnWriteArrayList<String> codes = pendingResponse.getFwUpdateCodes();
        for (String code : codes) {
            Lock lock = findLock(code);
            if (lock != null && lock.isActive()) {
                view.showFirmwareUpdate(lock);
                codes.remove(code);
                break;
            }
        }
    }

    /**
     * The connected device's code is added so its lock is not marked as removed even if it was not
     * in the scan results.
     */
    private void onCodesFound(ArrayList<String> codes) {
        Logger.logError(TAG, "foundCodeList size: " + codes.size());
        DeviceModel connectedDevice = ConnectionManager.getInstance().getConnectedDevice();
        if (connectedDevice != null) {
            codes.add(connectedDevice.getManufactureData());
        }

        // Real locks that were not seen in the scan are no longer nearby
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                // contains compares exact strings, and virtual locks are skipped so they keep
                // whatever state activateVirtualLocks gave them.
                if (!codes.contains(lock.getCode()) && !lock.isVirtual()) {
                    markRemoved(lock);
                }
            }
        }
    }

    private void markRemoved(Lock lock) {

        // With a remote device on the profile, an unseen lock stays active but is flagged remote;
        // otherwise it becomes inactive. getProfile is used without a null check here.
        if (getSettingsStore().getProfile().hasRemoteDevice()) {
            lock.setRemote(true);
            lock.setActive(true);
        } else {
            lock.setActive(false);
        }
    }

    /**
     * A lock seen directly is active and no longer remote, undoing markRemoved.
     */
    private void markActive(Lock lock) {
        lock.setRemote(false);
        lock.setActive(true);
    }

    /**
     * Runs on every sighting: battery flag first, then a status read when the firmware sequence
     * number changed, then a ResponseCommand when the device reports an invalid time.
     */
    private void updateLockFromDevice(Lock lock, DeviceModel deviceModel) {
        lock.setLowFlag(deviceModel.isLowBattery());
        Logger.logError("ADVERTISE", deviceModel.logAdvertiseInfo());
        checkFirmware(lock, deviceModel);
        checkResponse(lock, deviceModel);
    }

    private void checkFirmware(Lock target, DeviceModel packet) {
        HashMap<String, DeviceModel> deviceModelMap = getRequestSender().getDevices();
        // Only locks the request sender already holds a DeviceModel for are compared; others send
        // no state command.
        if (deviceModelMap.containsKey(target.getCode())) {
            DeviceModel deviceModel = deviceModelMap.get(target.getCode());
            if (deviceModel.isNewFSN(packet.getFSN())) {
                getRequestSender()
                        .execute(new LockStateCommand(target, getRequestSender().wrapCallback(createFirmwareCallback(target))));
            }
        }
    }

    private void checkResponse(Lock lock, DeviceModel packet) {
        if (packet.isTimeInvalid()) {
            getRequestSender()
                    .execute(new ResponseCommand(lock, getRequestSender().wrapCallback((ConnectionCallback) null)));
        }
    }

    /**
     * Only onUpdated acts; errors and completion are ignored, so a failed state read leaves the
     * status unchanged.
     */
    private ConnectionCallback createFirmwareCallback(Lock target) {
        return new ConnectionCallback() {
            @Override
            public void onUpdated(DeviceModel model) {
                Lock lock;
                // After the place list is replaced, the lock is looked up again by code so the
                // status lands on the new object. Every callback after a replacement does this.
                if (needsSync) {
                    lock = findLock(target.getCode());
                } else {
                    lock = target;
                }
                if (lock == null) {
                    return;
                }
                // latestCommand true maps to "open", false to "closed"; the status is set locally,
                // then sent with only the lock id, then the lock is marked successful.
                final String status = model.latestCommand() ? "open" : "closed";
                lock.setStatus(status);
                getRequestSender().updateLock(createStatusRequest(lock, status));
                lock.setSuccess(true, "");
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onComplete(DeviceModel model) {
            }

            private LockUpdateRequest createStatusRequest(Lock lock, String status) {
                LockUpdateRequest request = new LockUpdateRequest();
                request.setId(lock.getId());
                request.setStatus(status);
                return request;
            }
        };
    }

    /**
     * Guarded by isScanning so a second call does not register another receiver; the receiver
     * rescans when Bluetooth turns on and resets activity when it turns off, and a scan is also
     * started right away.
     */
    private void startScan() {
        if (!isScanning()) {
            scanner.registerStateReceiver(this.context, enabled -> {
                if (enabled) {
                    runAction("action_scan_devices");
                } else {
                    resetActive();
                }
            });
            runAction("action_scan_devices");
        }
    }

    private boolean isScanning() {
        return getRequestSender().isConnected(scanCallbacks);
    }

    /**
     * Only unregisters the state receiver registered by startScan.
     */
    private void stopScan() {
        scanner.unregisterStateReceiver(context);
    }

    public void stopRefresh() {
        getRequestSender().stopRequests();
    }

    public void addProfile() {
        getRequestSender().updateProfile(new ProfileUpdateRequest());
    }

    public void inviteCode() {
        runAction("action_invite_code");
    }

    private void runAction(String action) {
        checkPermissionsAndRun(action, null);
    }

    /**
     * With Bluetooth on, API 23 and up goes through GeoLauncher, whose first callback runs the
     * action and whose second sets locationPending; older versions run it directly. With Bluetooth
     * off, only the scan action reacts, by resetting activity; invite and firmware actions are
     * dropped.
     */
    private void checkPermissionsAndRun(String action, final Object data) {
        if (AppUtils.checkBluetoothEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                GeoLauncher
                        .launch(context, () -> executeAction(action, data),
                                () -> locationPending = true);
            } else {
                executeAction(action, data);
            }
        } else if (action.equals("action_scan_devices")) {
            resetActive();
        }
    }

    /**
     * Afterwards virtual locks are active and all real locks inactive.
     */
    private void resetActive() {
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                lock.setActive(lock.isVirtual());
            }
        }
    }

    /**
     * data is only read for "action_fw_update", where requestFirmwareUpdate supplies a Lock;
     * unknown actions do nothing.
     */
    private void executeAction(String action, final Object data) {
        switch (action) {
            case "action_invite_code":
                addNewLocks();
                break;
            case "action_scan_devices":
                scanDevices();
                break;
            case "action_fw_update":
                view.startFirmwareUpdate((Lock) data);
                break;
            default:
                break;
        }
    }

    /**
     * Virtual locks are set active before each scan, since onCodesFound never changes them.
     */
    private void scanDevices() {
        activateVirtualLocks();
        scanner.startTimedScan(scanListener);
    }

    private void activateVirtualLocks() {
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                if (lock.isVirtual()) {
                    lock.setActive(true);
                }
            }
        }
    }

    /**
     * The invite code is read once before the loop, so every lock's callback adds with the same
     * value. Each code gets its own LockCommand whose execute calls complete() directly; errors
     * reach the view only when they carry a message.
     */
    private void addNewLocks() {
        final String inviteCode = getSettingsStore().getInviteCode();
        for (String lockCode : getSettingsStore().getCodes()) {
            Lock lock = new Lock();
            lock.setCode(lockCode);
            getRequestSender().execute(new LockCommand(lock,
                    getRequestSender().wrapCallback(new ConnectionCallback() {
                        @Override
                        public void onComplete(DeviceModel model) {
                            addLock(inviteCode, model);
                        }

                        @Override
                        public void onError(String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                view.showError(msg);
                            }
                        }
                    })) {
                @Override
                protected void execute() {
                    complete();
                }
            });
        }
    }

    /**
     * The stored invite code, not the lock code, builds the add model; a model that fails isValid
     * is dropped without telling the view. The observer is attached before addLock so the result
     * is not missed.
     */
    private void addLock(String code, DeviceModel model) {
        final LockAddModel addModel = new LockAddModel(code);
        addModel.setPublicKey(model.getLockData().getLockPublicKey());
        if (addModel.isValid()) {
            addModel.setLockFromDevice(model);
            observeAddLock(addModel);
            getRequestSender().addLock(addModel);
        }
    }

    private void observeAddLock(LockAddModel addModel) {
        addModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // One-shot: the callback removes itself on the first property change, whichever
                // property it is.
                addModel.removeOnPropertyChangedCallback(this);
                if (addModel.isSuccess()) {
                    onLockAdded(addModel);
                } else {
                    view.showError(getStringRes(R.string.error_lock_connection));
                }
            }
        });
    }

    /**
     * Clears the invite code so it is not used twice, then updates the profile and refreshes the
     * new lock. During a firmware update only the placesChanged flag is set, so the next load
     * selects the new place; otherwise places reload now.
     */
    private void onLockAdded(LockAddModel model) {
        getSettingsStore().setInviteCode(null);
        getRequestSender().updateProfile(new ProfileUpdateRequest());
        getRequestSender().execute(new RefreshCommand(model.getLock(), getRequestSender().wrapCallback((ConnectionCallback) null)));
        if (refreshing) {
            getSettingsStore().setPlacesChanged(true);
        } else {
            refresh(false);
            view.updateLocks(false);
        }
    }


    /**
     * A forced load goes out without a network check; otherwise being offline just stops the
     * refresh indicator. The observer is attached before the request.
     */
    public void refresh(boolean force) {
        PlacesResponse response = new PlacesResponse(force);
        observeResponse(response);
        if (force) {
            getRequestSender().requestPlaces(response, true);
        } else if (AppUtils.checkNetworkAvailable()) {
            getRequestSender().requestPlaces(response, false);
        } else {
            showConnectionState(false);
        }
    }

    private void showConnectionState(boolean loading) {
        view.setRefreshing(loading);
    }

    private void observeResponse(PlacesResponse response) {
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Keep listening after a cached result so the network result is handled too
                if (!response.isFromPref()) {
                    // A cached response is handled twice: the first call clears fromPref and keeps
                    // listening, the second, with fromPref false, removes the listener.
                    response.removeOnPropertyChangedCallback(this);
                } else {
                    response.setFromPref(false);
                }
                onPlacesLoaded(response);
            }
        });
    }

    /**
     * A failed load only stops the refresh indicator. findNewPlaceIndex must run before places is
     * replaced because it compares against the old list.
     */
    private void onPlacesLoaded(PlacesResponse result) {
        if (result.getSuccess()) {
            int pos = 0;
            if (getSettingsStore().isPlacesChanged()) {
                pos = findNewPlaceIndex(result);
                getSettingsStore().setPlacesChanged(false);
            }

            if (!places.equals(result.getPlaces())) {
                places = result.getPlaces();
                splitPlaces();
                // pos indexes the new list, so the title is that place's name; an empty list gives
                // an empty title and page 0.
                view.setPlaceTitle(places.isEmpty() ? "" : places.get(pos).getPlaceName());
                // The pager has one page per lock, so the place index is turned into its first page.
                view.selectPlace(getPageIndex(pos));
            }

            // Set even when the places did not change, so the scan path uses the pending and
            // firmware codes of the latest response.
            pendingResponse = result;
            startScan();
            // The connected device is checked again after a delay of 2000, once the scan has been
            // started.
            postDelayed(this::refreshCurrentDevice, 2000L);
        }
        showConnectionState(false);
    }

    private void splitPlaces() {
        lockList.clear();
        for (Place place : places) {
            lockList.addAll(place.splitByLocks());
        }
        // Tells firmware callbacks that lock objects were replaced, so they look their lock up
        // again by code.
        needsSync = true;
    }

    /**
     * Marks the connected device's lock active and not remote; nothing happens when no device is
     * connected or its code is unknown.
     */
    private void refreshCurrentDevice() {
        DeviceModel device = ConnectionManager.getInstance().getConnectedDevice();
        if (device != null) {
            Lock lock = findLock(device.getManufactureData());
            if (lock != null) {
                markActive(lock);
            }
        }
    }

    /**
     * Returns the index of the first place not in the old list, or 0 when all were there; old A,B
     * and new A,C,B gives 1.
     */
    private int findNewPlaceIndex(PlacesResponse result) {
        int pos = 0;
        for (Place place : result.getPlaces()) {
            if (!places.contains(place)) {
                pos = result.getPlaces().indexOf(place);
                break;
            }
        }
        return pos;
    }

    public List<Place> getLockList() {
        return lockList;
    }

    /**
     * Adds the lock counts of all places before placeIndex; with counts 2,3,1, place 2 starts at
     * page 5.
     */
    private int getPageIndex(int placeIndex) {
        int page = 0;
        for (int i = 0; i < placeIndex; i++) {
            page += places.get(i).getLocks().size();
        }
        return page;
    }

    /**
     * The index of the place that the given lock page belongs to.
     */
    public int getPlaceIndex(int page) {
        int i = 0;
        // Subtracts lock counts place by place; with counts 2,3,1, page 4 goes to 2 after place 0
        // and stops at place 1. Pages past the end stay on the last place, and an empty list
        // returns 0.
        while (i < places.size() - 1 && page >= places.get(i).getLocks().size()) {
            page -= places.get(i).getLocks().size();
            i++;
        }
        return i;
    }

    public void requestFirmwareUpdate(Lock lock) {
        checkPermissionsAndRun("action_fw_update", lock);
    }

    /**
     * Marks a firmware update as running, stops listening for Bluetooth state and cancels pending
     * requests.
     */
    public void startFirmwareUpdate() {
        refreshing = true;
        scanner.unregisterStateReceiver(context);
        getRequestSender().cancelPending();
    }

    public SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return this::onRefresh;
    }

    /**
     * Clears the firmware flag and lets the view reload its places.
     */
    public void onRefresh() {
        refreshing = false;
        view.refreshPlaces(false);
    }

    public void loadProfile() {
        getRequestSender().refreshProfile();
    }

    public void onResume() {
        // Skips one scan start after GeoLauncher took its second callback, then clears the flag so
        // the next resume scans.
        if (!locationPending) {
            startScan();
        } else {
            locationPending = false;
        }
    }

    /**
     * Empty codes and unknown locks are ignored; a known lock is set "open" and notifyChange is
     * called on it.
     */
    public void onLockStatusChanged(String code) {
        if (!TextUtils.isEmpty(code)) {
            Lock lock = findLock(code);
            if (lock != null) {
                lock.setStatus("open");
                lock.notifyChange();
            }
        }
    }
}
