/*
 * Code-entry screen. The constructor sets the activity content through data binding, loads the
 * logo, and creates a ProfileCodePresenter whose mode comes from the launching intent's "isVerify"
 * extra (false when absent), then binds itself as the view model. The layout takes the phone label
 * and the presenter's text watcher from this class, and the verify button submits through the
 * presenter. The presenter answers through ProgressCallbacks: progress dialogs, error and resend
 * dialogs, clearing the code field, and finally either finishing with RESULT_OK or opening sign-up
 * or the lock list and finishing.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LogoInputBinding;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.contracts.ProgressCallbacks;
import com.sysania.fridaylock.presenters2.ProfileCodePresenter;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.SignUpActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.IncorrectCodeDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class EnterCodeScreen extends MainThreadHelper {

    private final ProfileCodePresenter presenter;
    private final LogoInputBinding binding;
    private final ScreenHost host;

    public EnterCodeScreen(ScreenHost host) {
        this.host = host;
        // setContentView has to come before the Glide load, which targets binding.logo.
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_enter_code);
        GlideHelper.withFragment(host.getHostContext())
                .load(R.drawable.ic_logo)
                .into(binding.logo);
        // The intent is read from the host activity, so that activity must already exist when this
        // screen is built.
        presenter = ProfileCodePresenter.create(
                host.getHostActivity().getIntent().getBooleanExtra("isVerify", false),
                new ProgressCallbacks() {

                    @Override public void hideProgress() {
                        ProgressDialog.dismiss();
                    }

                    @Override public void onProfileSaved() {
                        post(() -> {
                            // The result is set before finish so that the calling activity
                            // receives RESULT_OK.
                            host.getHostActivity().setResult(Activity.RESULT_OK);
                            host.getHostActivity().finish();
                        });
                    }

                    @Override public void showError(String message) {
                        post(() -> showMessage(message));
                    }

                    @Override public void showProgress() {
                        showPhoneProgress();
                    }

                    @Override public void clearError() {
                        postOnMain(EnterCodeScreen.this::clearCode);
                    }

                    @Override public void showVerifying() {
                        showValidatingProgress();
                    }

                    @Override public void showCodeError(String message) {
                        // The resend prompt is posted with a delay of 60 instead of being shown at
                        // once.
                        postDelayed(() -> showResendPrompt(message), 60);
                    }

                    @Override public void showNamesMissing(boolean required) {
                        // When required is true the user is sent to sign-up; otherwise the user
                        // goes to the lock list.
                        if (required) {
                            post(EnterCodeScreen.this::openSignUp);
                        } else {
                            post(EnterCodeScreen.this::openLockList);
                        }
                    }
                });
        binding.setViewModel(this);
    }

    public void onBackClick(View v) {
        if (host.getHostActivity() != null) {
            host.getHostActivity().onBackPressed();
        }
    }

    public String getPhoneLabel() {
        // Builds the label from the "mobile" string, a space, and then the phone number from the
        // settings store.
        return getStringRes(R.string.mobile) + " " + getSettingsStore().getPhoneNumber();
    }

    public void onVerifyClick(View view) {
        presenter.submitPhone();
    }

    public TextWatcher getCodeWatcher() {
        // Every call asks the presenter for a new watcher.
        return presenter.createTextWatcher();
    }

    private void openSignUp() {
        // Finishing after startActivity takes this screen off the activity stack, so back from the
        // next screen does not return here.
        host.getHostActivity().startActivity(SignUpActivity.createIntent(host.getHostContext()));
        host.getHostActivity().finish();
    }

    private void openLockList() {
        host.getHostActivity().startActivity(LockListActivity.createIntent(host.getHostContext(), true));
        host.getHostActivity().finish();
    }

    private void showMessage(String message) {
        ErrorDialog.showError(host.getHostActivity(), message);
    }

    private void showResendPrompt(String message) {
        // A null or empty message shows no dialog.
        if (TextUtils.isEmpty(message)) return;
        IncorrectCodeDialog.showIncorrectCode(host.getHostActivity(), message,
                (dialog, which) -> onVerifyClick(null),
                (dialog, which) -> clearCode());
    }

    private void clearCode() {
        binding.editText.setText("");
    }

    private void showValidatingProgress() {
        ProgressDialog.showProgress(host.getHostActivity(), R.string.validating_code);
    }

    private void showPhoneProgress() {
        ProgressDialog.showProgress(host.getHostActivity(), R.string.validate_phone);
    }


}
