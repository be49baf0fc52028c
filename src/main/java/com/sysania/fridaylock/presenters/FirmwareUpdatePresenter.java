/*
 * Drives the firmware update screen for a lock passed in the launching intent. It inflates the
 * layout and builds a FirmwarePresenter with callbacks, then clears old files and starts a
 * connect-and-check. Progress comes back through those callbacks, which either open or close the
 * shared loading dialog directly or post view changes to the main thread. Taps on the download and
 * cancel controls arrive through the binding and decide whether to start the update, close at once
 * or ask first. A successful update runs the whole setup again once its dialog is dismissed.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.FirmwareUpdateBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.UnlockCallbacks;
import com.sysania.fridaylock.presenters2.FirmwarePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.ArrowDownloadButton;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.LoadingDialog;
import com.sysania.fridaylock.views.widgets.MessageDialog;

public class FirmwareUpdatePresenter extends MainThreadHelper {
    private static final String TAG = "fq";
    /**
     * Host screen that supplies the activity and context; every dialog, intent lookup and finish
     * call goes through it.
     */
    private final ScreenHost view;
    private FirmwarePresenter downloadPresenter;
    private FirmwareUpdateBinding binding;
    /**
     * Set only by onStop; once true, isActive reports the screen as inactive.
     */
    private boolean isConnecting;

    public FirmwareUpdatePresenter(ScreenHost view) {
        this.view = view;
        initPresenter();
    }

    private void initPresenter() {
        // Rebuilds the content view and binding, so calling this again after a successful update
        // replaces the previous layout and presenter.
        binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_fw_update);
        // The lock is null when the intent lacks the extra, and it is passed on as is.
        downloadPresenter = FirmwarePresenter.create(getLockFromIntent(), new UnlockCallbacks() {

            @Override
            public void showProgress() {
                // Unlike the posted callbacks below, the progress and failure callbacks open or
                // close dialogs on whatever thread calls them.
                showConnecting();
            }

            @Override
            public void showFailure(String errorMessage) {
                ErrorDialog.showError(view.getHostActivity(), errorMessage);
            }

            @Override
            public void hideProgress() {
                hideConnecting();
            }

            // These callbacks touch views only through postOnMain.
            @Override
            public void onCheckResult(String versionText) {
                postOnMain(() -> binding.checkFwText.setText(versionText));
            }

            @Override
            public void showUpdateView() {
                postOnMain(() -> {
                    binding.progressLayout.setVisibility(View.VISIBLE);
                    binding.checkFwText.setVisibility(View.GONE);
                });
            }

            @Override
            public void resetProgress() {
                postOnMain(() -> binding.downloadButton.startLoading());
            }

            @Override
            public void onUpdateStarted() {
                postOnMain(FirmwareUpdatePresenter.this::showDoNotInterrupt);
            }

            @Override
            public void showStatusMessage(String status) {
                postOnMain(() -> setStatusText(status));
            }

            @Override
            public void setProgress(int percent) {
                postOnMain(() -> binding.downloadButton.setProgress(percent));
            }

            @Override
            public void onUpdateFinished() {
                postOnMain(FirmwareUpdatePresenter.this::showUpdateSuccess);
            }

            @Override
            public boolean isActive() {
                // Active only while the host activity exists, is not finishing and onStop has not
                // yet run.
                return view.getHostActivity() != null && !view.getHostActivity().isFinishing() && !isConnecting;
            }

            @Override
            public void showUpdateError(String errorMessage) {
                postOnMain(() -> showRetryError(errorMessage));
            }

            @Override
            public boolean isUpdateViewShown() {
                // The download button leaves its idle state once loading starts, which is reported
                // as the update view being shown.
                return !binding.downloadButton.isIdle();
            }

            @Override
            public void showRetryOption() {
                postOnMain(() -> {
                    binding.downloadButton.reset();
                });
            }
        });
        binding.setViewModel(this);
        downloadPresenter.cleanupFiles();
        // Pending bindings are flushed before connectAndCheck, so bound values such as the lock
        // name are on screen before callbacks start changing views.
        binding.executePendingBindings();
        downloadPresenter.connectAndCheck();
    }

    private Lock getLockFromIntent() {
        return hasIntentExtra("extraLock") ? view.getHostActivity().getIntent().getParcelableExtra("extraLock") : null;
    }

    private boolean hasIntentExtra(String key) {
        return this.view.getHostActivity() != null && view.getHostActivity().getIntent() != null && view.getHostActivity().getIntent().hasExtra(key);
    }

    public void onDownloadClick(View view) {
        ArrowDownloadButton button = (ArrowDownloadButton) view;
        // An update starts only with Bluetooth on and the button idle at zero progress, so further
        // taps during or after a run do nothing.
        if (AppUtils.checkBluetoothEnabled() && button.isIdle() && button.getProgress() == 0) {
            downloadPresenter.startUpdate();
        }
    }

    private void showDoNotInterrupt() {
        // The warning keeps blinking until the success or error handler drops the animation.
        binding.fwInfoText.setText(R.string.do_not_interrupt);
        startBlinking(binding.fwInfoText);
    }

    private void showUpdateSuccess() {
        binding.fwInfoText.setAnimation(null);
        binding.fwInfoText.setText(R.string.firmware_update_successful);
        // Dismissing the success dialog calls initPresenter again, which re-inflates the screen
        // and runs a fresh connect-and-check.
        ErrorDialog.showError(this.view.getHostActivity(), R.string.success, R.string.firmware_update_successful, null, dialog -> initPresenter());
    }

    private void showRetryError(String errorMessage) {
        binding.fwInfoText.setAnimation(null);
        // A null or empty message is passed as an empty string, so the try-later text is still
        // formatted.
        binding.fwInfoText.setText(getFormattedString(R.string.try_later, new Object[]{TextUtils.isEmpty(errorMessage) ? "" : errorMessage}));
    }

    private void setStatusText(String status) {
        binding.fwInfoText.setText(status);
    }

    private void startBlinking(View view) {
        // Fades from 10% to full opacity; with reverse repeat each 1333 ms pass is followed by a
        // reverse pass, so one blink lasts 2666 ms and it never stops on its own.
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(1333);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    public String getLockName() {
        Lock lock = getLockFromIntent();
        // Falls back to the no-name string when the intent has no lock or the lock has no name.
        return lock != null && lock.getName() != null ? lock.getName() : getStringRes(R.string.no_name);
    }

    public void onStop() {
        // Marks the screen inactive before resumeUpdate, so isActive returns false from then on.
        isConnecting = true;
        downloadPresenter.resumeUpdate();
    }

    public void onCancelClick(View view) {
        // An idle button means no update is running, so the screen closes at once; otherwise the
        // user must confirm stopping first.
        if (binding.downloadButton.isIdle()) {
            this.view.getHostActivity().finish();
        } else {
            confirmStopUpgrade();
        }
    }

    private void confirmStopUpgrade() {
        MessageDialog.showMessage(this.view.getHostActivity(), R.string.confirm_stop_upgrade_title, R.string.confirm_stop_upgrade_text, R.string.confirm_stop_upgrade_positive_button, (dialog, which) -> this.view.getHostActivity().finish());
    }

    private void showConnecting() {
        MaterialDialog dialog = LoadingDialog.showProgress(view.getHostActivity(), R.string.connecting);
        // The user cannot dismiss the connecting dialog; only hideProgress closes it through
        // LoadingDialog.dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void hideConnecting() {
        LoadingDialog.dismiss();
    }
}
