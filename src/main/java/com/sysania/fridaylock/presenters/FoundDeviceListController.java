/*
 * Inflates the found-device list, binds itself as the layout's model and fills a RecyclerView
 * through DeviceListPresenter from the FOUND_DEVICES parcelable list in the host fragment's
 * arguments. A selected device replaces the screen content with its DeviceFragment, and a blocked
 * one shows a not-in-setup-mode error dialog.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.DevicesBinding;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.presenters2.DeviceListPresenter;
import com.sysania.fridaylock.contracts.DeviceCallbacks;
import com.sysania.fridaylock.views.fragments.DeviceFragment;
import com.sysania.fridaylock.views.widgets.DividerItemDecoration;
import com.sysania.fridaylock.views.widgets.ErrorDialog;

/**
 * Shows the list of found devices.
 * Tapping a device opens its device screen.
 */
public class FoundDeviceListController extends BaseObservable {

    private final ScreenHost host;
    private final DeviceListPresenter adapterController;
    private DevicesBinding binding;

    public FoundDeviceListController(ScreenHost host, ViewGroup container) {
        this.host = host;
        binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()), R.layout.fragment_found_device_list, container, false);
        binding.setDeviceModel(this);

        // The host fragment must have arguments, since getArguments is dereferenced directly.
        adapterController = DeviceListPresenter.create(host.getFragment().getArguments().getParcelableArrayList("FOUND_DEVICES"),
                new DeviceCallbacks() {
                    @Override
                    public void onDeviceSelected(DeviceModel deviceModel) {
                        DeviceFragment deviceFragment = DeviceFragment.newInstance(host.getHostActivity(), deviceModel);
                        // The top back-stack entry is popped before the device screen is added
                        // with its own entry, so back from DeviceFragment does not return to the
                        // popped entry.
                        host.getHostFragmentManager().popBackStack();
                        host.getHostFragmentManager()
                                .beginTransaction()
                                .replace(android.R.id.content, deviceFragment)
                                .addToBackStack(null)
                                .commit();
                    }

                    @Override
                    public void onDeviceBlocked() {
                        showNotInSetupMode();
                    }
                });

        // Runs after the presenter exists, because setupList asks it for the adapter.
        setupList();
    }

    private void setupList() {
        binding.devicesList.setHasFixedSize(true);
        binding.devicesList.setLayoutManager(new LinearLayoutManager(host.getHostContext()));
        binding.devicesList.addItemDecoration(new DividerItemDecoration(host.getHostContext(), R.drawable.divider_thin, true));
        binding.devicesList.setAdapter(adapterController.createAdapter(host.getHostContext()));
    }

    private void showNotInSetupMode() {
        ErrorDialog.showError(host.getHostActivity(), R.string.setup_mode_title, R.string.device_not_in_setup_mode, null, null);
    }

    public void onBackClick(View view) {
        // Skips the back press once the activity is finishing.
        if (!host.getHostActivity().isFinishing()) {
            host.getHostActivity().onBackPressed();
        }
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }
}
