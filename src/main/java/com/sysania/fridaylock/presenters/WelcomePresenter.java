/*
 * Runs the welcome screen, where a user can enter an invitation code, verify access to set up a
 * product, or go to login. An InvitationCodePresenter loads any saved code and checks submitted
 * ones; its callbacks fill or clear the input, show errors or open the lock list on success. A
 * code is checked as soon as the typed text has the expected shape, without a submit button. In
 * pre-release builds a shake detector, started in onResume and stopped in onPause, opens a picker
 * for the API server.
 */
package com.sysania.fridaylock.presenters;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.seismic.ShakeDetector;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.InviteCodeBinding;
import com.sysania.fridaylock.core.callbacks.CompletionCallback;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.InvitationCodeModel;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.contracts.InvitationCallbacks;
import com.sysania.fridaylock.presenters2.InvitationCodePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.LoginActivity;
import com.sysania.fridaylock.views.activities.ProductSetupActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.LoadingDialog;

public class WelcomePresenter extends MainThreadHelper {

    private static final String TAG = "com.sysania.fridaylock.d" + ".gc";
    private final ScreenHost view;
    private final InvitationCodePresenter presenter;
    private final InviteCodeBinding binding;
    /**
     * Null outside pre-release builds; onResume and onPause make the same check before using it.
     */
    private ShakeDetector shakeDetector;

    /**
     * Keeps repeated shakes from opening a second picker while one is on screen.
     */
    private boolean isDialogShowing;

    public WelcomePresenter(ScreenHost view) {
        this.view = view;
        initShakeDetector();
        binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_welcome);
        presenter = InvitationCodePresenter.create(new InvitationCallbacks() {
            @Override
            public void showInvitationCode(String code) {
                postOnMain(() -> binding.codeInput.setText(code));
            }

            @Override
            public void showProgress() {
                showVerifying();
            }

            @Override
            public void hideProgress() {
                hideVerifying();
            }

            @Override
            public void onCodeAccepted() {
                postOnMain(WelcomePresenter.this::goToLockList);
            }

            @Override
            public void onCodeRejected() {
                postOnMain(() -> binding.codeInput.setText(""));
            }

            @Override
            public void showCodeError(InvitationCodeModel wrongCode) {
                showWrongCode(wrongCode);
            }
        });
        GlideHelper.withFragment(view.getHostContext()).load(R.drawable.ic_logo).into(binding.logo);
        binding.setModel(this);
        // The saved code is loaded and the text listener attached in one posted block, after the
        // binding is set up.
        post(() -> {
            presenter.loadInvitationCode();
            setupCodeListener();
        });
    }

    // Shaking the device in pre-release builds opens the API server picker
    private void initShakeDetector() {
        if (AppUtils.isPreRelease()) {
            shakeDetector = new ShakeDetector(this::showApiDialog);
            shakeDetector.setSensitivity(ShakeDetector.SENSITIVITY_LIGHT);
        }
    }

    private void setupCodeListener() {
        binding.codeInput.setOnTextChangeListener((view, text) -> {
            String codeText = view.getText().toString().trim();
            // Trimmed text must be letters followed by exactly two digits, such as "abc12"; "abc1"
            // and "abc123" are not sent. A network is also required, and each matching change
            // submits again.
            if (codeText.matches("[A-Za-z]+\\d{2}") && AppUtils.checkNetworkAvailable()) {
                presenter.submitInvitationCode(codeText);
            }
        });
    }

    private void showWrongCode(InvitationCodeModel wrongCode) {
        ErrorDialog.showError(this.view.getHostActivity(), getStringRes(R.string.wrong_code), wrongCode.getErrorMessage(), (dialog, which) -> {
            // Only an error containing the "Too many invalid" text sends the user on to login from
            // the dialog.
            if (wrongCode.getError().contains("Too many invalid")) {
                // onLoginClick ignores its view argument, so null is accepted here.
                onLoginClick(null);
            }
        }, null);
    }

    public void onVerifyClick(View view) {
        if (AppUtils.checkBluetoothEnabled()) {
            verifyAccess();
        }
    }

    private void verifyAccess() {
        // From Android 6.0 GeoLauncher runs first and continues to product setup; older versions
        // go straight there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GeoLauncher.launch(this.view.getHostContext(), this::goToProductSetup);
        } else {
            goToProductSetup();
        }
    }

    private void showVerifying() {
        LoadingDialog.showProgress(view.getHostActivity(), R.string.verifying_access);
    }

    private void hideVerifying() {
        LoadingDialog.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to GeoLauncher, which the Android 6.0 and later path of verifyAccess
        // uses.
        GeoLauncher.onPermissionResult(requestCode, resultCode, data);
    }

    public void onLoginClick(View view) {
        this.view.getHostActivity().startActivity(LoginActivity.createIntent(this.view.getHostContext(), false));
    }

    private void goToLockList() {
        if (this.view.getHostActivity() != null) {
            // The welcome screen finishes after opening the lock list, unlike product setup, which
            // leaves it on the back stack.
            this.view.getHostActivity().startActivity(LockListActivity.createIntent(this.view.getHostContext(), true));
            this.view.getHostActivity().finish();
        }
    }

    private void goToProductSetup() {
        if (this.view.getHostActivity() != null) {
            Intent intent = ProductSetupActivity.createIntent(this.view.getHostContext());
            intent.putExtra("isVerify", false);
            intent.putExtra("SHOW_PROFILE", true);
            this.view.getHostActivity().startActivity(intent);
        }
    }

    private void showApiDialog() {
        if (!isDialogShowing) {
            new MaterialDialog.Builder(this.view.getHostContext())
                    .title(R.string.target_api)
                    .items(R.array.target_apis)
                    .itemsCallbackSingleChoice(getApiIndex(), (dialog, itemView, which, text) -> {
                        // Choosing the current server does nothing; any other choice wipes stored
                        // settings, sets the new target, resets the API client and sends a
                        // completion request with no callback.
                        if (getApiIndex() != which) {
                            getSettingsStore().clearStorage();
                            getSettingsStore().setTargetApi(which == 0 ? "https://apiserver" +
                                    ".example" : which == 1 ? "https://apiserver-devel.example" : "https://apiserver" +
                                    "-devel-us.example");
                            getApiClient().reset();
                            getRequestSender().requestCompletion((CompletionCallback) null);
                        }
                        return true;
                    })
                    .dismissListener(dialog -> isDialogShowing = false)
                    .positiveText(R.string.set)
                    .show();
            // Set after show; the dismiss listener clears it again.
            isDialogShowing = true;
        }
    }

    // 0 = production, 1 = development, 2 = US development server
    private int getApiIndex() {
        String apiUrl = getSettingsStore().getTargetApi();
        // A target containing both "devel" and "us" gives 2, one with "devel" alone gives 1, and
        // anything else gives 0.
        return apiUrl.contains("devel") ? apiUrl.contains("us") ? 2 : 1 : 0;
    }

    public void onResume() {
        if(AppUtils.isPreRelease()) {
            // Sensor listening runs only while the screen is resumed.
            shakeDetector.start((SensorManager) this.view.getHostActivity().getSystemService(Context.SENSOR_SERVICE));
        }
    }

    public void onPause() {
        if(AppUtils.isPreRelease()) {
            shakeDetector.stop();
        }
    }
}
