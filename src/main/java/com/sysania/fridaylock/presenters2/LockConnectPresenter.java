/*
 * Connects to one lock to read its configuration, and switches a lock flag together with a
 * threshold value. The frame encoding is chosen by the version number in the lock's stored
 * settings. Each operation is posted to the shared handler, notifies the view that it has begun,
 * and runs a QueueCommand. The command's callback stores the result and calls view.onStop on both
 * success and error. Callers read the results through getLockConfig and isEnabled.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.QueueCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.ReadLockConfig;
import com.sysania.fridaylock.contracts.ScreenCallbacks;
import com.sysania.fridaylock.utils.PacketEncoder;

public class LockConnectPresenter extends BasePresenter {

    private final Lock lock;
    private final ScreenCallbacks view;
    /**
     * Loaded once in the constructor; later changes in the store are not read again here.
     */
    private LockSettings settings;
    private ReadLockConfig lockConfig;
    /**
     * Cleared when a change starts and set to the requested value only after the device confirms
     * it, so a pending or failed change reads as false.
     */
    private boolean enabled;

    private LockConnectPresenter(Lock lock, ScreenCallbacks view) {
        this.lock = lock;
        this.view = view;
        settings = getSettingsStore().getLockSettings(lock.getCode());
    }

    public static LockConnectPresenter create(Lock lock, ScreenCallbacks view) {
        return new LockConnectPresenter(lock, view);
    }

    public void connect() {
        post(() -> {
            view.onRefresh();
            getRequestSender().cancelPending();
            if (isNewVersion()) {
                new QueueCommand(lock, createDeviceListener(), PacketEncoder.encodeDefaultFrames(), true).execute(false);
            } else {
                new QueueCommand(lock, createDeviceListener(), PacketEncoder.createEmptyFrameType1(), true).execute(false);
            }
        });
    }

    private ConnectionCallback createDeviceListener() {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                // Only success stores the config; after an error getLockConfig keeps its previous
                // value, which is null before any success.
                lockConfig = model.getReadLockConfig();
                view.onStop();
            }

            @Override
            public void onError(String reason) {
                view.onStop();
            }
        };
    }

    public void setEnabled(boolean enabled, int threshold) {
        post(() -> {
            this.enabled = false;
            view.onStart();
            if (isNewVersion()) {
                // The second value is 99 minus threshold: for example, threshold 20 sends 79 and
                // threshold 99 sends 0. The older encoding sends only the on/off value and ignores
                // threshold.
                new QueueCommand(lock, createFlagListener(enabled),
                        PacketEncoder.encodeFramePair(enabled ? 1 : 0, (98 - threshold) + 1),
                        false).execute(false);
            } else {
                new QueueCommand(lock, createFlagListener(enabled),
                        PacketEncoder.encodeFrameType1(enabled ? 1 : 0),
                        false).execute(false);
            }
        });
    }

    private ConnectionCallback createFlagListener(boolean enabled) {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                LockConnectPresenter.this.enabled = enabled;
                view.onStop();
            }

            @Override
            public void onError(String reason) {
                view.onStop();
            }
        };
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ReadLockConfig getLockConfig() {
        return lockConfig;
    }

    public boolean isNewVersion() {
        // Version 96 and above uses the newer frames, 95 and below the older ones.
        return settings.getVersion() > 95;
    }

}
