/*
 * Password step of lock Wi-Fi setup. It reads the lock from "extraLock" and the chosen network
 * name from "extraWifi" in the host fragment's arguments, binds a WifiData built from that name to
 * the layout, and wires up a show-password toggle. Save checks that the field is not empty, stores
 * the password in the WifiData, hides the keyboard, and asks a LockSetupPresenter2 to configure
 * the lock with it. The presenter reports through ChoiceCallbacks, which drive a non-cancellable
 * progress dialog, error dialogs, and on completion a toast followed by finishing the activity.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WifiPasswordBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiData;
import com.sysania.fridaylock.contracts.ChoiceCallbacks;
import com.sysania.fridaylock.presenters2.LockSetupPresenter2;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.ToastUtils;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class WifiPasswordScreen extends MainThreadHelper {

    private final LockSetupPresenter2 presenter;
    private final WifiPasswordBinding binding;
    private final ScreenHost host;
    /**
     * Built once in the constructor from "extraWifi", and null when that argument is missing. The
     * save path writes the password into this same object.
     */
    private WifiData wifiData;

    public WifiPasswordScreen(ScreenHost host, ViewGroup parent) {
        this.host = host;
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.fragment_wifi_password, parent, false);
        presenter = LockSetupPresenter2.create(new ChoiceCallbacks() {

            @Override public void showProgress() {
                showProgressDialog(R.string.configuring);
            }

            @Override public void hideProgress() {
                hideProgressDialog();
            }

            @Override public void onDone() {
                // When the activity is missing or finishing, completion is dropped and neither the
                // toast nor finish is attempted.
                if (getActivity() == null || getActivity().isFinishing()) return;
                post(WifiPasswordScreen.this::onConfigurationApplied);
            }

            @Override public void showError(String message) {
                // Empty messages are dropped, and so are messages that arrive while the activity
                // is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing() || TextUtils.isEmpty(message))
                    return;
                ErrorDialog.showError(getActivity(), message);
            }

            @Override public void showWifiStep() {
                // The configuring dialog is dismissed before the checking-status dialog opens.
                hideProgress();
                showProgressDialog(R.string.checking_status);
            }
        });

        binding.setHandler(this);
        wifiData = getWifiData();
        binding.setWifiData(wifiData);
        bindListeners();
    }

    private Lock getLock() {
        return (getArguments() != null && getArguments().getParcelable("extraLock") != null)
                ? getArguments().getParcelable("extraLock")
                : null;
    }

    private WifiData getWifiData() {
        return (getArguments() != null && getArguments().getString("extraWifi") != null)
                ? new WifiData(getArguments().getString("extraWifi"))
                : null;
    }

    Fragment getFragment() {
        return host.getFragment();
    }

    private void bindListeners() {
        binding.tvShowPass.setOnClickListener(
                view -> binding.cbShowPass.setChecked(!binding.cbShowPass.isChecked()));
        binding.cbShowPass.setOnCheckedChangeListener((button, isChecked) -> {
            // The selection end is saved before setInputType and restored after it, so the cursor
            // stays where it was.
            int selectionEnd = binding.edPassword.getSelectionEnd();
            if (isChecked) {
                // Without the text class the password variation is shown as plain text
                binding.edPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                binding.edPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            binding.edPassword.setSelection(selectionEnd);
        });
    }

    public void onSaveClick(View view) {
        postOnMain(() -> {
            // An empty field shows the empty-password error and submits nothing.
            if (TextUtils.isEmpty(binding.edPassword.getText())) {
                ErrorDialog.showError(getActivity(), R.string.empty_password);
            } else {
                // After this line, WifiData carries both the network name and the password that
                // submitPassword sends.
                wifiData.setPassword(binding.edPassword.getText().toString());
                AppUtils.hideKeyboard(binding.edPassword);
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        // The lock is read from the arguments at submit time, so it is null if "extraLock" is
        // absent.
        presenter.configure(getLock(), wifiData);
    }

    public void onBackClick(View view) {
        // Removes the host fragment first, then forwards back to the activity when there is one.
        getFragmentManager().beginTransaction().remove(getFragment()).commit();
        if (getActivity() != null) getActivity().onBackPressed();
    }

    /**
     * Reached through post after onDone. It shows the configuration-applied toast and then
     * finishes the activity, unless the activity is already gone.
     */
    protected void onConfigurationApplied() {
        if (getActivity() == null) return;
        ToastUtils.showToastResId(getActivity(), R.string.configuration_applied);
        getActivity().finish();
    }

    private void showProgressDialog(int resId) {
        MaterialDialog dialog = ProgressDialog.showProgress(getActivity(), resId);
        // Neither an outside touch nor the back key can close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        ProgressDialog.dismiss();
    }

    /**
     * Every call goes through getFragment to the host, so the bundle is never cached here.
     */
    Bundle getArguments() {
        return getFragment().getArguments();
    }

    private Activity getActivity() {
        return host.getHostActivity();
    }

    FragmentManager getFragmentManager() {
        return host.getHostFragmentManager();
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

}
