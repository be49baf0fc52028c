/*
 * Drives the auto-lock settings screen for one lock. It binds the layout to the lock and to itself
 * as the action handler, and creates a LockConnectPresenter whose start, stop and refresh
 * callbacks open or close progress dialogs. When a reading or configuring dialog finishes, its
 * listener copies the controller's state back into the seek bar and the switch. Saving and
 * toggling send controller.setEnabled with the seek bar progress, behind a Bluetooth check and, on
 * Android M and later, the location permission flow. Done disconnects the shared ConnectionManager
 * and finishes the activity.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockSettingsBinding;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.ReadLockConfig;
import com.sysania.fridaylock.contracts.ScreenCallbacks;
import com.sysania.fridaylock.presenters2.LockConnectPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class AssistLockSettingsPresenter extends MainThreadHelper {

    private final ScreenHost host;
    private final Lock lock;

    private final LockSettingsBinding binding;
    private final LockConnectPresenter controller;

    /**
     * Set once the user moves the seek bar while auto-lock is switched on. The layout reads it
     * through isUserChanging, and it is cleared after a configure round ends.
     */
    private boolean userChanging;

    public AssistLockSettingsPresenter(final ScreenHost screenHost, final Lock lock) {
        this.host = screenHost;
        this.lock = lock;

        binding = DataBindingUtil.setContentView(host.getHostActivity(),
            R.layout.activity_assist_lock_settings);

        controller = LockConnectPresenter.create(lock,
            new ScreenCallbacks() {
                @Override public void onStart() {
                    showConfiguringDialog();
                }

                @Override public void onStop() {
                    ProgressDialog.dismiss();
                }

                @Override public void onRefresh() {
                    showReadingDialog();
                }
            });

        binding.setLock(lock);
        binding.setActions(this);

        setupSeekBar();
    }

    private void showConfiguringDialog() {
        MaterialDialog dialog
            = ProgressDialog.showProgress(host.getHostActivity(), R.string.configuring, dialogInterface -> {
            postOnMain(() -> {
                // After configuring, the pending-change flag is cleared and controller.isEnabled()
                // is copied into both the seek bar and the switch; the switch uses
                // setCheckedSilently rather than a plain setChecked.
                setUserChanging(false);
                binding.seekBar.setEnabled(controller.isEnabled());
                binding.switchWrapper.setCheckedSilently(controller.isEnabled(), false);
            });
        });

        // Both back and outside touch are blocked, so the user cannot close the dialog while the
        // lock is being written.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void showReadingDialog() {
        MaterialDialog dialog
            = ProgressDialog.showProgress(host.getHostActivity(), R.string.read_configuration, dialogInterface -> {
            postOnMain(() -> {
                // A null config leaves the views as they are. When auto-lock is off, progress is
                // forced to 0 instead of the stored hardness: disabled with hardness 40 shows 0
                // and a disabled bar.
                ReadLockConfig response = controller.getLockConfig();

                if (response != null) {
                    binding.seekBar.setEnabled(response.isAutoLockEnabled());
                    binding.seekBar.setProgress(response.isAutoLockEnabled() ? response.getHardness() : 0);
                    binding.switchWrapper.setCheckedSilently(response.isAutoLockEnabled(), false);
                }
            });
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void onDoneClick(View view) {
        closeScreen();
    }

    public boolean isUserChanging() {
        return userChanging;
    }

    private void setUserChanging(final boolean userChanging) {
        this.userChanging = userChanging;
        // data binding property id
        notifyPropertyChanged(30);
    }

    public void onSaveClick(final View view) {
        if (AppUtils.checkBluetoothEnabled()) {
            // Save always sends enabled=true, whatever the switch shows, together with the current
            // progress.
            runOrRequest(() -> controller.setEnabled(true, binding.seekBar.getProgress()));
        }
    }

    private void closeScreen() {
        ConnectionManager.getInstance().disconnect();
        host.getHostActivity().finish();
    }

    /**
     * The layout binds to this value; it reports controller.isNewVersion(), not whether auto-lock
     * is on.
     */
    public boolean isEnabled() {
        return controller.isNewVersion();
    }

    private void setupSeekBar() {
        binding.seekBar.setEnabled(false);
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // A change is marked only while the switch is on, and only on the first progress
                // event, so the property notification fires once per change round.
                if (binding.switchWrapper.isChecked2() && !userChanging) {
                    setUserChanging(true);
                }
            }

            @Override public void onStartTrackingTouch(final SeekBar seekBar) { }

            @Override public void onStopTrackingTouch(final SeekBar seekBar) { }
        });

        binding.seekBar.setMax(98);

        // connect() comes last, after the listener and the maximum are in place.
        controller.connect();
    }

    public CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return (buttonView, isChecked) -> {
            // For a virtual lock, or when Bluetooth is off, the switch is put back to off and
            // nothing is sent to the lock.
            if (lock.isVirtual() || !AppUtils.checkBluetoothEnabled()) {
                postOnMain(() -> binding.switchWrapper.setCheckedSilently(false, false));
            } else {
                runOrRequest(() -> controller.setEnabled(isChecked, binding.seekBar.getProgress()));
            }
        };
    }

    // On Android M and above the action runs only after the location permission request
    private void runOrRequest(final Action action) {
        // On M and later the action is queued through postOnMain and handed to GeoLauncher as its
        // callback; on older versions it runs at once on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            postOnMain(() -> GeoLauncher.launch(host.getHostActivity(),
                action::run));
        } else {
            action.run();
        }
    }

    interface Action {
        void run();
    }
}
