/*
 * Inflates the view for naming a place and its lock, and passes submission to
 * LockUpdatePresenter2. The presenter gets the device parsed from the host fragment's
 * "SetupDevice" JSON argument, plus SessionCallbacks that read both text fields, check for empty
 * input, and show progress and errors. After a successful update, the Wi-Fi mode setting picks the
 * next screen: ControllerDetailFragment when it is on, ProfileFragment when it is off. Either one
 * gets the fragment's arguments plus a Lock built from the typed names and the device data, and
 * replaces the content view on the back stack.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockPlaceBinding;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.contracts.SessionCallbacks;
import com.sysania.fridaylock.presenters2.LockUpdatePresenter2;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.fragments.ControllerDetailFragment;
import com.sysania.fridaylock.views.fragments.ProfileFragment;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class LocationNamePresenter extends MainThreadHelper {

    private final ScreenHost host;

    private final LockPlaceBinding binding;
    private final LockUpdatePresenter2 presenter;

    public LocationNamePresenter(final ScreenHost host, final ViewGroup container) {
        this.host = host;

        binding = DataBindingUtil.inflate(LayoutInflater.from(host.getHostContext()),
            R.layout.fragment_location_name, container, false);

        // loadDevice returns null when the arguments lack a device, and the presenter receives
        // that null as it is.
        presenter = LockUpdatePresenter2.create(loadDevice(), new SessionCallbacks() {
            @Override public boolean hasEmptyFields() {
                return LocationNamePresenter.this.isInputEmpty();
            }

            @Override public void hideKeyboard() {
                AppUtils.hideKeyboard(host.getHostActivity());
            }

            @Override public void showProgress() {
                LocationNamePresenter.this.showUpdatingDialog();
            }

            @Override public void hideProgress() {
                LocationNamePresenter.this.dismissDialog();
            }

            @Override public void showError(String message) {
                ErrorDialog.showError(host.getHostActivity(), message);
            }

            @Override public void onLockUpdated() {
                if (getSettingsStore().isWifiModeEnabled()) {
                    openLockSettings();
                } else {
                    openPlaceSettings();
                }
            }

            @Override public String getPlaceName() {
                return binding.placeEditText.getText().toString();
            }

            @Override public String getLockName() {
                return binding.lockEditText.getText().toString();
            }
        });

        binding.setViewModel(this);
    }

    /**
     * The view was inflated with attachToRoot false, so the caller must add this root to the
     * container itself.
     */
    public View getView() {
        return binding != null ? binding.getRoot() : null;
    }

    public void onSaveClick(View view) {
        presenter.submit();
    }

    private void showUpdatingDialog() {
        MaterialDialog dialog = ProgressDialog.showProgress(host.getHostActivity(), R.string.updating_lock);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void dismissDialog() {
        ProgressDialog.dismiss();
    }

    public void onCancelClick(View view) {
        // When the host has no activity, the click does nothing.
        if (host.getHostActivity() != null) {
            AppUtils.hideKeyboard(view);
            host.getHostActivity().onBackPressed();
        }
    }

    private DeviceModel loadDevice() {
        // The JSON is parsed again on every call, so the device given to the presenter and the one
        // read in buildArguments are separate objects.
        return getArguments() != null && getArguments().containsKey("SetupDevice")
            ? GsonHolder.getGson().fromJson(getArguments().getString("SetupDevice"),
            DeviceModel.class) : null;
    }

    private boolean isInputEmpty() {
        // Input counts as empty when either field is empty; text made only of whitespace counts as
        // filled.
        return binding.placeEditText.getText().toString().isEmpty() ||
            binding.lockEditText.getText().toString().isEmpty();
    }

    private void openLockSettings() {
        Fragment controller = new ControllerDetailFragment();
        controller.setArguments(buildArguments());
        replaceFragment(controller);
    }

    private void replaceFragment(final Fragment controller) {
        // With no fragment manager the transaction is skipped and the screen stays where it is.
        if (host.getHostFragmentManager() != null) {
            host.getHostFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, controller)
                .addToBackStack(null)
                .commit();
        }
    }

    private Bundle buildArguments() {
        // When the fragment already has a Bundle, that same Bundle is reused. So "extraLock" is
        // written into it, and the "SetupDevice" entry is passed on to the next fragment too.
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
        }

        Lock lock = new Lock();
        lock.setPlaceName(binding.placeEditText.getText().toString());
        lock.setName(binding.lockEditText.getText().toString());

        DeviceModel model = loadDevice();

        // Without a device, the Lock carries only the two names; its code, key id and id keep
        // their defaults.
        if (model != null) {
            lock.setCode(model.getManufactureData());
            lock.setKeyId(model.getKeyId());
            lock.setId(model.getLockId());
        }

        args.putParcelable("extraLock", lock);
        return args;
    }

    private void openPlaceSettings() {
        ProfileFragment controller = new ProfileFragment();
        controller.setArguments(buildArguments());
        replaceFragment(controller);
    }

    /**
     * Both loadDevice and buildArguments read the host fragment's arguments through this method.
     */
    Bundle getArguments() {
        return host.getFragment().getArguments();
    }
}
