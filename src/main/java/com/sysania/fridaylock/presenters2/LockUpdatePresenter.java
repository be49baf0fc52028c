/*
 * Changes a lock's state and tracks a timed session through the active flag. updateLock sends a
 * local or remote state change and waits for a whole-object change on the lock. That result, like
 * activate, ends in scheduleCheck, which waits 2500 ms and then, unless test mode is on, clears
 * active and cancels pending requests. In test mode an active session notifies observers, waits a
 * further delay taken from the test-delay setting, and then finishes through view.onFinish. toggle
 * flips active directly.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.contracts.SettingsCallbacks;

public class LockUpdatePresenter extends BasePresenter {

    private final Lock lock;
    private final SettingsCallbacks view;
    /**
     * Kept so that each updateLock removes the previous listener before adding a new one, leaving
     * at most one on the lock.
     */
    private Observable.OnPropertyChangedCallback propertyListener;
    private boolean active;

    private LockUpdatePresenter(Lock lock, SettingsCallbacks view) {
        this.lock = lock;
        this.view = view;
    }

    public static LockUpdatePresenter create(Lock lock, SettingsCallbacks view) {
        return new LockUpdatePresenter(lock, view);
    }

    public void updateLock(boolean isActive) {
        post(() -> {
            observeResult();
            if (!lock.isRemote()) {
                getRequestSender().updateLockState(isActive, lock, false);
            } else {
                getRequestSender().updateRemoteLockState(isActive, lock);
            }
        });
    }

    private void observeResult() {
        lock.removeOnPropertyChangedCallback(propertyListener);
        lock.addOnPropertyChangedCallback(propertyListener = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Data binding reports notifyChange on the whole object as property id 0, so only
                // those notifications are handled and single-field changes are ignored.
                if (propertyId == 0) {
                    lock.removeOnPropertyChangedCallback(this);
                    if (!lock.isSuccess()) {
                        onFailure();
                        if (!TextUtils.isEmpty(lock.getErrorMessage())) {
                            view.showError(lock.getErrorMessage());
                        }
                    } else {
                        onSuccess();
                    }
                    view.onUpdateComplete();
                    if (!active) {
                        view.setUpdating(true);
                    }
                    scheduleCheck();
                }
            }
        });
    }

    private void onFailure() {
        if (active) {
            view.onUpdateFailed();
        }
    }

    private void onSuccess() {
        if (active) {
            view.onUpdateSucceeded();
        }
    }

    private void scheduleCheck() {
        // With test mode off, an active session ends at this first check: active becomes false, so
        // the nested check is never scheduled.
        postDelayed(() -> {
            handleTimeout();
            if (active) {
                notifyChange();
                postDelayed(() -> {
                    handleTimeout();
                    if (active) {
                        finish();
                    }
                }, getTimeoutMillis());
            }
        }, 2500);
    }

    private void stopService() {
        getRequestSender().cancelPending();
    }

    private void finish() {
        stopService();
        view.onFinish();
    }

    private void handleTimeout() {
        if (active && !getSettingsStore().isTestModeEnabled()) {
            active = false;
            stopService();
            view.setUpdating(true);
        }
    }

    /**
     * A test delay of 0 or more is read as seconds, for example 3 gives 3000 ms and 0 gives no
     * wait; a negative value falls back to 10000 ms.
     */
    private long getTimeoutMillis() {
        long timeout;
        int delay = getSettingsStore().getTestDelay();
        if (delay >= 0) {
            timeout = delay * 1000L;
        } else {
            timeout = 10000;
        }
        return timeout;
    }

    public boolean isActive() {
        return active;
    }

    public void sendStatus(String instruction) {
        post(() -> {
            LockUpdateRequest request = new LockUpdateRequest();
            request.setId(lock.getId());
            request.setStatus(instruction);
            getRequestSender().updateLock(request);
        });
    }

    public void activate() {
        post(() -> {
            if (!active) {
                view.setUpdating(true);
            }
            onSuccess();
            scheduleCheck();
        });
    }

    /**
     * Switching on reports active and then calls finish at once, which cancels pending requests
     * and calls onFinish; switching off also cancels pending requests.
     */
    public void toggle() {
        active = !active;
        if (!active) {
            stopService();
            view.setUpdating(true);
        } else {
            view.setUpdating(false);
            view.showActive();
            finish();
        }
    }
}
