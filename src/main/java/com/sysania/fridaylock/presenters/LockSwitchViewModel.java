/*
 * Connects one lock's switch in a list row to a LockUpdatePresenter. A toggle first flips the
 * requested state for reversed or upside-down mounting. A virtual lock then gets its status set
 * locally, while a real lock with Bluetooth on is animated and sent to the presenter. Presenter
 * callbacks enable or disable the switch, stop the animation, invert the switch on onFinish, and
 * count results shown in the test-mode panel.
 */
package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockItemBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.SettingsCallbacks;
import com.sysania.fridaylock.presenters2.LockUpdatePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.BatteryInfoActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.LockSwitch;

public class LockSwitchViewModel extends MainThreadHelper {
    private final LockUpdatePresenter switchPresenter;
    private final LockSwitch lockSwitch;
    private Lock lock;
    /**
     * failCount grows on each onUpdateFailed and retryCount on each onUpdateSucceeded; showActive
     * resets both to 0.
     */
    private int failCount;
    private int retryCount;

    public LockSwitchViewModel(Lock lock, LockItemBinding binding) {
        this.lock = lock;
        lockSwitch = binding.switchLock;
        lockSwitch.setLock(lock);
        switchPresenter = LockUpdatePresenter.create(lock, new SettingsCallbacks() {
            @Override
            public void onUpdateComplete() {
                postOnMain(LockSwitchRefresher.create(lockSwitch));
            }

            @Override
            public void showError(String message) {
                // A lock that reports a low battery gets the battery instructions instead.
                if (lock.isLowBattery()) {
                    // The battery screen is started from the switch's context and posted to the
                    // main thread; no error dialog is shown in that case.
                    postOnMain(() -> lockSwitch.getContext().startActivity(new Intent(lockSwitch.getContext(), BatteryInfoActivity.class)));
                } else {
                    ErrorDialog.showError(lockSwitch.getContext(), message);
                }
            }

            @Override
            public void setUpdating(boolean isEnabled) {
                postOnMain(() -> lockSwitch.setEnabled(isEnabled));
            }

            @Override
            public void onFinish() {
                // onFinish inverts whatever state the switch currently shows.
                postOnMain(() -> lockSwitch.setChecked(!lockSwitch.isChecked()));
            }

            @Override
            public void onUpdateSucceeded() {
                retryCount++;
                // generated data-binding property id
                notifyPropertyChanged(11);
            }

            @Override
            public void onUpdateFailed() {
                failCount++;
                // generated data-binding property id
                notifyPropertyChanged(32);
            }

            @Override
            public void showActive() {
                failCount = 0;
                retryCount = 0;
            }
        });

        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchToggled(isChecked));
    }

    private void onSwitchToggled(boolean on) {
        // The value is inverted when exactly one of reversed and upside-down is set. For example,
        // with a reversed lock that is not upside down, switching on requests a close; both flags
        // set or both clear keep the value.
        if (lock.isReversed() && !lock.isUpsideDown()
            || !lock.isReversed() && lock.isUpsideDown()) {
            on = !on;
        }

        if (lock.isVirtual()) {
            toggleVirtualLock(on);
        } else if (AppUtils.checkBluetoothEnabled()) {
            toggleLockRemote(on);
        }
    }

    public void setLock(Lock lock) {
        this.lock = lock;
        lockSwitch.setLock(lock);
        notifyChange();
    }

    public String getActionLabel() {
        // The label follows the presenter's active state. onActionClicked calls notifyChange after
        // toggle so this getter is read again.
        return getStringRes(switchPresenter.isActive() ? R.string.stop : R.string.start);
    }

    public void onActionClicked(View view) {
        switchPresenter.toggle();
        notifyChange();
    }

    public String getFailCount() {
        return String.valueOf(failCount);
    }

    public String getRetryCount() {
        return String.valueOf(retryCount);
    }

    public int getVisibility() {
        // The counters panel is visible only while test mode is enabled.
        return getSettingsStore().isTestModeEnabled() ? View.VISIBLE : View.GONE;
    }

    private void toggleLockRemote(boolean on) {
        lockSwitch.animateThumb();
        switchPresenter.updateLock(on);
    }

    private void toggleVirtualLock(boolean on) {
        lockSwitch.animateThumb();
        // A virtual lock gets "open" or "closed" set directly, and its animation is stopped right
        // after it starts. The status is then sent and the presenter activated.
        String status = on ? "open" : "closed";
        lock.setStatus(status);
        lockSwitch.stopAnimation();
        switchPresenter.sendStatus(status);
        switchPresenter.activate();
    }
}
