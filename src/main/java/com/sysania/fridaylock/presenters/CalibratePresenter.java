/*
 * Drives one door-calibration screen: it inflates the calibration layout, shows the lock passed in
 * the fragment arguments under "extraLock", and on Next either goes straight to the subclass's
 * follow-up screen for a virtual lock or sends the lock through a LockConnectPresenter2 while a
 * blocking progress dialog is up. The sender reports back through the FormCallbacks built in the
 * constructor, which hide the dialog, show errors and post showCalibrationScreen once the lock is
 * configured. Subclasses supply the title, the icon, the open-or-close flag that the sender reads
 * through isEnabled, and the next screen.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockDetailBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.contracts.FormCallbacks;
import com.sysania.fridaylock.presenters2.LockConnectPresenter2;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

abstract class CalibratePresenter extends MainThreadHelper {

    private final LockConnectPresenter2 calibrationSender;
    private final LockDetailBinding binding;
    private final ScreenHost host;

    CalibratePresenter(ScreenHost host, ViewGroup container) {
        this.host = host;
        binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()), R.layout.fragment_calibrate_open_close, container, false);
        // The sender's isEnabled answer comes from the subclass's isClosing, so the same flow
        // serves both the close and the open calibration.
        calibrationSender = LockConnectPresenter2.create(new FormCallbacks() {
            @Override
            public void hideProgress() {
                CalibratePresenter.this.hideCalibratingDialog();
            }

            @Override
            public void onLockConfigured() {
                CalibratePresenter.this.postOnMain(CalibratePresenter.this::showCalibrationScreen);
            }

            @Override
            public void showError(String error) {
                ErrorDialog.showError(getActivity(), error);
            }

            @Override
            public boolean isEnabled() {
                return CalibratePresenter.this.isClosing();
            }
        });
        // The lock is set only when the argument is present, and bindViews runs last so its
        // listeners work against the already bound lock.
        Lock lock = getLock();
        if (lock != null) {
            binding.setLock(lock);
        }
        bindViews();
    }

    protected Lock getLock() {
        if (getArgs() != null && getArgs().getParcelable("extraLock") != null) {
            return getArgs().getParcelable("extraLock");
        }
        return null;
    }

    private void bindViews() {
        GlideHelper.with(getActivity())
                .load(getIconResId())
                .into(binding.calibrateImage);
        binding.openCloseText.setText(getStringRes(getTitleResId()));
        binding.backImage.setOnClickListener((view) -> onBackClick());
        binding.nextText.setOnClickListener(view -> {
            // A virtual lock skips the connection and the progress dialog and moves straight to
            // the next screen.
            if (binding.getLock().isVirtual()) {
                showCalibrationScreen();
            } else {
                onCalibrateClick();
            }
        });
    }

    private void onBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onCalibrateClick() {
        // The dialog is shown before the send starts and is closed only through the sender's
        // hideProgress callback.
        showCalibratingDialog();
        calibrationSender.connectLock(getLock());
    }

    private void showCalibratingDialog() {
        MaterialDialog materialDialog = ProgressDialog.showProgress(getActivity(), R.string.calibrating);
        // Both flags are off, so neither an outside touch nor back can dismiss the dialog while
        // calibration is running.
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setCancelable(false);
    }

    private void hideCalibratingDialog() {
        ProgressDialog.dismiss();
    }

    protected FragmentManager getFragmentManager() {
        return host.getHostFragmentManager();
    }

    protected abstract void showCalibrationScreen();

    protected Activity getActivity() {
        return host.getHostActivity();
    }

    protected abstract int getTitleResId();

    protected abstract int getIconResId();

    protected abstract boolean isClosing();

    protected Bundle getArgs() {
        return host.getFragment().getArguments();
    }

    public View getRootView() {
        return binding.getRoot();
    }

}
