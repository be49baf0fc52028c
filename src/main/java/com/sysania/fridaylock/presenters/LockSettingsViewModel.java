/*
 * Backs the lock settings screen. It binds the lock, the LockSettings taken from a
 * LockSetupPresenter, and itself to the layout, then routes clicks to sub-screens, lock deletion
 * and the auto-unlock geofence flow. The presenter reports through MenuCallbacks, which show or
 * hide progress, show errors or debug text, and reset the auto-unlock switch when a location flow
 * ends. The host must forward onResume, onPause and onActivityResult. onResume reloads settings
 * and registers a receiver for "ACTION_LOCATION_CHANGED", and onPause unregisters it.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockDetailsBinding;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.contracts.MenuCallbacks;
import com.sysania.fridaylock.presenters2.LockSetupPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.AssistLockSettingsActivity;
import com.sysania.fridaylock.views.activities.FirmwareUpdateActivity;
import com.sysania.fridaylock.views.activities.LockNameSettingsActivity;
import com.sysania.fridaylock.views.activities.RecalibrateLockActivity;
import com.sysania.fridaylock.views.activities.TimeZoneActivity;
import com.sysania.fridaylock.views.activities.WifiFirmwareUpdateActivity;
import com.sysania.fridaylock.views.activities.WifiSetupActivity;
import com.sysania.fridaylock.views.widgets.ContentDialog;
import com.sysania.fridaylock.views.widgets.DialogContentBuilder;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.MessageDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class LockSettingsViewModel extends MainThreadHelper {
    private final ScreenHost screen;
    private final LockDetailsBinding binding;
    private final Lock lock;
    private final LockSetupPresenter presenter;
    /**
     * This is the object bound to the layout. reloadSettings copies new values into it with from()
     * rather than replacing it, so the binding keeps the same instance.
     */
    private LockSettings settings;

    public LockSettingsViewModel(ScreenHost screen, Lock lock) {
        this.screen = screen;
        this.lock = lock;
        binding = DataBindingUtil.setContentView(screen.getHostActivity(), R.layout.activity_lock_settings);
        presenter = LockSetupPresenter.create(lock, new MenuCallbacks() {
            @Override
            public void showProgress() {
                showProcessing();
            }

            @Override
            public void hideProgress() {
                LockSettingsViewModel.this.hideProgress();
            }

            @Override
            public void onPlacesFetched() {
                // Finishing the activity goes through postOnMain rather than running inside the
                // callback.
                postOnMain(() -> finishScreen());
            }

            @Override
            public void onLocationSearchStarted() {
                checkPermissions();
            }

            @Override
            public void onLocationFound(String geoName) {
                showGeoAddedMessage(geoName);
            }

            @Override
            public void onLocationLost(String message) {
                hideProgress();
                // Every location outcome handled here turns the switch off with
                // setCheckedSilently(false, true): lost, complete, cancelled and unavailable. So
                // does the cancel button of the battery dialog. For a lost location, the error
                // dialog follows 60 ms later.
                postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(false, true));
                postDelayed(() -> ErrorDialog.showError(screen.getHostActivity(), message), 60);
            }

            @Override
            public void onLocationComplete() {
                hideProgress();
                postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(false, true));
            }

            @Override
            public void onLocationCancelled() {
                hideProgress();
                postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(false, true));
                showLocationPermissionExplanation();
            }

            @Override
            public void onConnecting() {
                showConnectingDialog();
            }

            @Override
            public void showError(String message) {
                ErrorDialog.showError(screen.getHostActivity(), message);
            }

            @Override
            public void showDebugInfo(String message) {
                MessageDialog.showMessage(screen.getHostActivity(),
                    getStringRes(R.string.lock_info),
                    message,
                    null,
                    false,
                    null);
            }

            @Override
            public void onPermissionDenied() {
                // The negative slot holds the "OK" label and calls requestLocationPermission
                // through openBatteryOptimizationSettings. The positive slot holds "Cancel" and
                // turns the switch off.
                ContentDialog.showContent(screen.getHostActivity(),
                    new DialogContentBuilder()
                        .setTitleResId(R.string.battery_optimization)
                        .setMessageResId(R.string.battery_optimizations_description)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            openBatteryOptimizationSettings();
                        })
                        .setPositiveButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                            postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(false, true));
                        }));
            }

            @Override
            public void onLocationUnavailable() {
                postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(false, true));
            }
        });
        // Settings are read before binding because populateSettings and supportsRemoteConfig both
        // read this field.
        settings = presenter.getSettings();
        binding.setLock(lock);
        binding.setLockSettings(settings);
        binding.setViewModel(this);

        populateSettings();
    }

    private void openBatteryOptimizationSettings() {
        presenter.requestLocationPermission(screen.getHostContext());
    }

    private void showConnectingDialog() {
        MaterialDialog dialog = ProgressDialog.showProgress(screen.getHostActivity(), R.string.connecting);
        // Neither an outside touch nor back closes this dialog, so it stays until
        // ProgressDialog.dismiss runs from hideProgress.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void finishScreen() {
        screen.getHostActivity().finish();
    }

    private void reloadSettings() {
        // Fetches stored settings by lock code. Only when they differ from the bound ones does it
        // copy them in, sync the switch without a listener round trip and ask the presenter to
        // refresh. Equal settings do nothing. It runs from onResume and from the location
        // receiver.
        LockSettings newSettings = getSettingsStore().getLockSettings(lock.getCode());
        if (!newSettings.equals(settings)) {
            settings.from(newSettings);
            binding.autoUnlockSwitch.setCheckedSilently(settings.isAutoUnlock(), false);
            presenter.refreshSettings();
        }
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter names it; the reload is posted to
            // the main thread.
            if ("ACTION_LOCATION_CHANGED".equals(intent.getAction())) {
                postOnMain(() -> reloadSettings());
            }
        }
    };

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_LOCATION_CHANGED");
        screen.getHostActivity().registerReceiver(locationReceiver, filter);
    }

    private void unregisterLocationReceiver() {
        // Unregistering a receiver that is not registered throws, and any exception here is
        // swallowed, so onPause without a matching registration just returns.
        try {
            screen.getHostActivity().unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    public boolean isOwner() {
        // Case-insensitive, so "Owner" and "OWNER" both match; a null access type gives false.
        return "owner".equalsIgnoreCase(lock.getAccessType());
    }

    public boolean canEditSettings() {
        return !lock.isVirtual() && getSettingsStore().isSettingsEditable() && isOwner();
    }

    public boolean canSetupWifi() {
        return !lock.isVirtual() && getSettingsStore().isWifiModeEnabled();
    }

    public boolean supportsRemoteConfig() {
        // The version must be strictly greater than 92: 93 passes and 92 fails. Virtual locks and
        // non-owners never qualify.
        return !lock.isVirtual() && settings.getVersion() > 92 && isOwner();
    }

    private void populateSettings() {
        binding.autoUnlockSwitch.setCheckedSilently(settings.isAutoUnlock(), false);
        showTimezone();
    }

    public void onGeoLocationClicked(View view) {
        if (AppUtils.checkBluetoothEnabled()) {
            presenter.connect(lock);
        }
    }

    public void onAssistClicked(View view) {
        if (AppUtils.checkBluetoothEnabled()) {
            runWithLocationPermission(() -> AssistLockSettingsActivity.start(screen.getHostContext(), lock));
        }
    }

    public void onWifiSetupClicked(View view) {
        if (AppUtils.checkBluetoothEnabled()) {
            WifiSetupActivity.start(screen.getHostContext(), lock);
        }
    }

    public void onFirmwareUpdateClicked(View view) {
        if (!lock.isVirtual()) {
            if (AppUtils.checkBluetoothEnabled()) {
                runWithLocationPermission(() -> FirmwareUpdateActivity.start(screen.getHostContext(), lock));
            }
        }
    }

    public void onRecalibrateClicked(View view) {
        // Because of the ||, a virtual lock opens recalibration even when the Bluetooth check
        // fails. The check is still evaluated first.
        if (AppUtils.checkBluetoothEnabled() || lock.isVirtual()) {
            RecalibrateLockActivity.start(screen.getHostContext(), lock);
        }
    }

    public void onWifiFirmwareUpdateClicked(View view) {
        if (!lock.isVirtual()) {
            if (AppUtils.checkBluetoothEnabled()) {
                runWithLocationPermission(() -> WifiFirmwareUpdateActivity.start(screen.getHostContext(), lock));
            }
        }
    }

    private void showTimezone() {
        if (!TextUtils.isEmpty(lock.getTimezone())) {
            // Shows the text after the first slash, for example "Europe/Berlin" becomes "Berlin"
            // and "America/Argentina/Salta" becomes "Argentina/Salta". Without a slash the whole
            // string is shown, and a null or empty time zone leaves the field's existing text.
            int index = lock.getTimezone().indexOf("/");
            if (index != -1) {
                binding.timezoneValue.setText(lock.getTimezone().substring(index + 1));
            } else {
                binding.timezoneValue.setText(lock.getTimezone());
            }
        }
    }

    private void runWithLocationPermission(PendingAction action) {
        // On API 23 and above the action runs only when GeoLauncher calls onGranted on the
        // PendingActionCallback. On older versions it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            post(() -> GeoLauncher.launch(screen.getHostActivity(),
                PendingActionCallback.create(action)));
        } else {
            action.execute();
        }
    }

    public void onEditLockNameClicked(View view) {
        // Both name-edit buttons use request code 1001, which onActivityResult matches to read the
        // returned "extraLock".
        screen.getHostActivity().startActivityForResult(LockNameSettingsActivity.createLockNameIntent(
            screen.getHostContext(),
            lock), 1001);
    }

    public void onEditPlaceNameClicked(View view) {
        screen.getHostActivity().startActivityForResult(LockNameSettingsActivity.createPlaceNameIntent(
            screen.getHostContext(),
            lock), 1001);
    }

    public void onTimezoneClicked(View view) {
        if (isOwner()) {
            // Non-owners' taps do nothing. Request code 1002 is matched in onActivityResult to
            // read "extra_timezone".
            screen.getHostActivity().startActivityForResult(TimeZoneActivity.createIntent(
                screen.getHostContext(),
                lock), 1002);
        }
    }

    public void onBackClicked(View view) {
        finishScreen();
    }

    public void onDeleteLockClicked(View view) {
        MessageDialog.showMessage(screen.getHostActivity(),
            R.string.delete_lock,
            R.string.are_you_sure,
            android.R.string.ok,
            (dialog, which) -> {
                // On confirmation the deletion request is sent only if the network check passes;
                // otherwise nothing happens and the dialog's own handling applies.
                if (AppUtils.checkNetworkAvailable()) {
                    presenter.submitUpdate();
                }
            });
    }

    public CompoundButton.OnCheckedChangeListener getAutoUnlockListener() {
        // Turning the switch on starts a location check with the host activity, and turning it off
        // stops tracking. Either way the work is posted, not run inside the listener.
        return (compoundButton, on) -> post(() -> {
            if (on) {
                presenter.startLocationCheck(screen.getHostActivity());
            } else {
                presenter.stopTracking();
            }
        });
    }

    private void showGeoAddedMessage(String geoName) {
        final String title = getStringRes(R.string.auto_unlock);
        // The geofence name fills the format argument of the added-geo string; the dialog appears
        // 60 ms later.
        final String message = getFormattedString(R.string.added_geo_for_lock, new Object[]{geoName});
        postDelayed(() -> MessageDialog.showMessage(screen.getHostActivity(),
            title,
            message,
            "",
            false,
            null), 60);
    }

    private void showLocationPermissionExplanation() {
        postDelayed(() -> MessageDialog.showMessage(screen.getHostActivity(),
            R.string.location_permission,
            R.string.location_geo_explanation,
            android.R.string.ok,
            null), 60);
    }

    private void checkPermissions() {
        ProgressDialog.showProgress(screen.getHostActivity(),
            R.string.checking_permissions,
            dialog -> {
            // Cancelling the "checking permissions" dialog disposes the geofence and sets the
            // switch to whatever isLocationFound reports.
            presenter.disposeGeofence();
            postOnMain(() -> binding.autoUnlockSwitch.setCheckedSilently(presenter.isLocationFound(), false));
        });
    }

    private void hideProgress() {
        ProgressDialog.dismiss();
    }

    private void showProcessing() {
        ProgressDialog.showProgress(screen.getHostActivity(), R.string.processing);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for 1001 and 1002 are handled here. Any other result, including a
        // cancelled 1001 or 1002, falls through to the presenter.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("extraLock")) {
                Lock updatedLock = data.getParcelableExtra("extraLock");
                lock.refreshNames(updatedLock);
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("extra_timezone")) {
                String timezone = data.getStringExtra("extra_timezone");
                lock.refreshTimezone(timezone);
            }
        } else {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        // Settings are reloaded before the receiver is registered and before the presenter resumes
        // with the host activity.
        reloadSettings();
        registerLocationReceiver();
        presenter.onResume(screen.getHostActivity());
    }

    public void onPause() {
        unregisterLocationReceiver();
    }

    /**
     * Deferred work that runWithLocationPermission either runs directly or hands to GeoLauncher
     * wrapped in a PendingActionCallback.
     */
    interface PendingAction {
        void execute();
    }
}
