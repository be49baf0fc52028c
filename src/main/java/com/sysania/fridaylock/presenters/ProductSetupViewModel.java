/*
 * Runs the device-setup screen. The constructor inflates fragment_product_setup without attaching
 * it and creates a DeviceScanPresenter whose callbacks drive the UI. If one device is found, the
 * content is replaced with a DeviceFragment; if several are found, with a DeviceListFragment; both
 * are added to the back stack. If no devices are found, a setup-mode dialog appears, and its
 * callback schedules another scan. The host resumes and pauses scanning through startDeviceSearch
 * and stopDeviceSearch, and leaving through Next or the instructions screen stops the scan first.
 */
package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.InstallProgressBinding;
import com.sysania.fridaylock.presenters2.DeviceScanPresenter;
import com.sysania.fridaylock.contracts.DeviceListCallbacks;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.views.activities.InstructionsActivity;
import com.sysania.fridaylock.views.fragments.DeviceFragment;
import com.sysania.fridaylock.views.fragments.DeviceListFragment;
import com.sysania.fridaylock.views.widgets.ErrorDialog;

import java.util.ArrayList;

public class ProductSetupViewModel extends MainThreadHelper {

    private static final String TAG = "cx";
    private final ScreenHost host;
    private final InstallProgressBinding binding;
    private final DeviceScanPresenter controller;

    public ProductSetupViewModel(ScreenHost host, ViewGroup parent) {
        this.host = host;
        // The inflater comes from parent's context, and false keeps the view out of parent until
        // the caller adds getRootView.
        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.fragment_product_setup, parent, false);
        controller = DeviceScanPresenter.create(new DeviceListCallbacks() {
            @Override
            public void onNoDevices() {
                ProductSetupViewModel.this.showSetupModeDialog();
            }

            @Override
            public void onDeviceFound(DeviceModel device) {
                // Device results go through postOnMain before touching the progress bar and fragments.
                // The setup-mode dialog callback does not.
                ProductSetupViewModel.this.postOnMain(() -> ProductSetupViewModel.this.showDeviceDetail(device));
            }

            @Override
            public void onDevicesFound(ArrayList<DeviceModel> devices) {
                ProductSetupViewModel.this.postOnMain(() -> ProductSetupViewModel.this.showDeviceList(devices));
            }
        });
        binding.setViewModel(this);
    }

    private void showSetupModeDialog() {
        // The last lambda is the only hook back into scanning: it calls scheduleScan, so the
        // search restarts only through this dialog.
        ErrorDialog.showError(host.getHostActivity(), R.string.setup_mode_title, R.string.device_not_in_setup_mode,
                null,
                (dialog) -> controller.scheduleScan());
    }

    private void showDeviceDetail(DeviceModel device) {
        // The bar switches to determinate before the fragment change, and stays that way even when
        // the fragment manager is null.
        binding.progressBar.setIndeterminate(false);
        // With no fragment manager the transaction is skipped entirely and no detail screen
        // appears.
        if (host.getHostFragmentManager() != null) {
            final DeviceFragment deviceFragment = DeviceFragment.newInstance(host.getHostActivity(), device);
            host.getHostFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, deviceFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showDeviceList(ArrayList<DeviceModel> devices) {
        binding.progressBar.setIndeterminate(false);
        if (host.getHostFragmentManager() != null) {
            final DeviceListFragment devicesFragment = DeviceListFragment.newInstance(host.getHostActivity(), devices);
            host.getHostFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, devicesFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void closeSetup() {
        resetSetup();
        if (host.getHostActivity() != null) {
            host.getHostActivity().onBackPressed();
        }
    }

    public void onNextClick(View view) {
        // Stops the indeterminate animation, then closeSetup stops the scan before sending a back
        // press.
        binding.progressBar.setIndeterminate(false);
        closeSetup();
    }

    public void onInstructionsClick(View view) {
        if (host.getHostActivity() != null) {
            // The scan is stopped before the instructions activity starts, so no device callback
            // arrives while it is in front.
            resetSetup();
            host.getHostActivity().startActivity(new Intent(host.getHostActivity(), InstructionsActivity.class));
        }
    }

    private void resetSetup() {
        controller.stopScan();
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

    public void startDeviceSearch() {
        // Called by the host to restart scanning through the presenter's resume; stopDeviceSearch
        // pairs with it through pause.
        controller.resume();
    }

    public void stopDeviceSearch() {
        controller.pause();
    }
}
