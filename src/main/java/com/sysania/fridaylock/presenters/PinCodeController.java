/*
 * Runs one PIN screen whose flow comes from the intent's ENTER_PIN_CODE_FLOW_TYPE extra, which
 * must name an EnterPinCodeFlowType constant. Each four-character entry goes to handlePinEntry,
 * which may switch flow and relabel the screen: SET leads to REENTER, CHANGE leads to SET once the
 * current PIN matches, and REMOVE and REENTER close with RESULT_OK. Only ENTER counts failures,
 * keeping the count and the last failure time in the settings store so a lockout holds across
 * screen restarts. A scheduled executor re-enables input when a lockout ends.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WelcomeEnterCodeBinding;
import com.sysania.fridaylock.utils.ToastUtils;
import com.sysania.fridaylock.views.activities.EnterPinCodeActivity;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Manages the PIN code screen: set, verify, change, remove.
 * Blocks input for increasing delays after repeated wrong entries.
 */
public class PinCodeController extends MainThreadHelper {

    private final WelcomeEnterCodeBinding binding;
    private final Activity activity;

    private EnterPinCodeActivity.EnterPinCodeFlowType flowType;
    /**
     * Filled in the SET step and compared in REENTER; it stays empty when the screen opens
     * directly in REENTER, so every entry there is rejected.
     */
    private String firstPin = "";
    /**
     * Pending re-enable of the input; replaced if a new lockout starts.
     */
    private ScheduledFuture<?> pinTimer;
    private ScheduledExecutorService timerExecutor;

    public PinCodeController(Activity activity) {
        this.activity = activity;
        this.binding = DataBindingUtil.setContentView(activity, R.layout.activity_enter_pin_code);
        binding.setViewModel(this);

        Intent intent = activity.getIntent();
        flowType = EnterPinCodeActivity.EnterPinCodeFlowType.valueOf(intent.getStringExtra("ENTER_PIN_CODE_FLOW_TYPE"));
        setupView();
    }

    private void setupView() {
        binding.enterCodeLayout.setIsPassword(true);
        // The four-slot template matches the length check in onPinEntered.
        binding.enterCodeLayout.setup("____", false, s -> onPinEntered(s));

        // Check if locked out from previous attempts
        if (flowType == EnterPinCodeActivity.EnterPinCodeFlowType.ENTER) {
            startLockoutTimer();
        }

        applyFlowType(flowType);
    }

    /**
     * Any length other than four shows an error and clears the field without checking the code.
     */
    private void onPinEntered(String code) {
        if (code.length() == 4) {
            handlePinEntry(code);
        } else {
            showError(getStringRes(R.string.error_enter_pincode));
            binding.enterCodeLayout.clear();
        }
    }

    /**
     * During a lockout, disables input and schedules a re-enable on the UI thread when it ends,
     * cancelling any earlier schedule; the executor is made once and reused. Without a lockout,
     * input is activated.
     */
    private void startLockoutTimer() {
        long delay = remainingLockoutMillis();
        if (delay > 0) {
            binding.enterCodeLayout.deactivate();
            binding.enterCodeLayout.setEnabled(false);

            if (pinTimer != null) {
                pinTimer.cancel(false);
            }

            if (timerExecutor == null) {
                timerExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            pinTimer = timerExecutor
                    .schedule(() -> {
                        // Skips the UI update if the activity is finishing when the delay runs
                        // out.
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(() -> binding.enterCodeLayout.setEnabled(true));
                        }
                    }, delay, TimeUnit.MILLISECONDS);
        } else {
            binding.enterCodeLayout.activate();
        }
    }

    /**
     * ENTER shows the welcome layout, hides title and subtitle and leaves actionText as it was;
     * the other flows show the title, hide actionText and the welcome layout, and set subtitle and
     * description.
     */
    private void applyFlowType(EnterPinCodeActivity.EnterPinCodeFlowType flow) {
        switch (flow) {
            case SET:
                binding.titleText.setVisibility(View.VISIBLE);
                binding.actionText.setVisibility(View.GONE);
                binding.welcomeLayout.setVisibility(View.GONE);
                binding.subtitleText.setText(R.string.set_pin_code);
                binding.descriptionText.setText(R.string.enter_your_pin_code);
                break;
            case REMOVE:
                binding.titleText.setVisibility(View.VISIBLE);
                binding.actionText.setVisibility(View.GONE);
                binding.welcomeLayout.setVisibility(View.GONE);
                binding.subtitleText.setText(R.string.remove_pin_code);
                binding.descriptionText.setText(R.string.enter_current_pin_code);
                break;
            case CHANGE:
                binding.titleText.setVisibility(View.VISIBLE);
                binding.actionText.setVisibility(View.GONE);
                binding.welcomeLayout.setVisibility(View.GONE);
                binding.subtitleText.setText(R.string.enter_current_pin_code);
                binding.descriptionText.setText(R.string.enter_current_pin_code);
                break;
            case ENTER:
                binding.titleText.setVisibility(View.GONE);
                binding.welcomeLayout.setVisibility(View.VISIBLE);
                binding.subtitleText.setVisibility(View.GONE);
                binding.descriptionText.setText(R.string.enter_pin_code);
                break;
            case REENTER:
                binding.titleText.setVisibility(View.VISIBLE);
                binding.actionText.setVisibility(View.GONE);
                binding.welcomeLayout.setVisibility(View.GONE);
                binding.subtitleText.setText(R.string.set_pin_code);
                binding.descriptionText.setText(R.string.re_enter_pin_code);
                break;
        }
    }

    private void handlePinEntry(String code) {
        switch (flowType) {
            case SET:
                // Nothing is stored yet; the PIN is saved only when the REENTER entry matches this
                // one.
                flowType = EnterPinCodeActivity.EnterPinCodeFlowType.REENTER;
                firstPin = code;
                binding.enterCodeLayout.clear();
                applyFlowType(flowType);
                break;

            case REMOVE:
                // A wrong PIN here only shows an error and does not count toward any lockout.
                if (code.equals(getSettingsStore().getPinCode())) {
                    getSettingsStore().setPinCode("");
                    binding.enterCodeLayout.deactivate();
                    finishWithResult();
                } else {
                    showError(getStringRes(R.string.pin_not_matched));
                }
                break;

            case CHANGE:
                if (code.equals(getSettingsStore().getPinCode())) {
                    // Once the current PIN matches, the flow continues as SET, so the new PIN is
                    // entered and then confirmed in REENTER.
                    flowType = EnterPinCodeActivity.EnterPinCodeFlowType.SET;
                    binding.enterCodeLayout.clear();
                    applyFlowType(flowType);
                } else {
                    showError(getStringRes(R.string.wrong_pin));
                }
                break;

            case ENTER:
                // Rechecks the lockout on every entry, so an entry made while it runs is refused
                // without comparing or counting it.
                if (!isLockoutOver()) {
                    // Still locked out
                    showAttemptsError();
                } else if (code.equals(getSettingsStore().getPinCode())) {
                    // Correct PIN - reset the attempts and continue
                    getSettingsStore().setEnterPinCodeTimestamp(0L);
                    getSettingsStore().setEnterPinCodeCount(0);
                    binding.enterCodeLayout.deactivate();

                    // A logged-in user goes to the lock list, anyone else to the welcome screen;
                    // finish takes the PIN screen away so back does not return to it.
                    Intent next = getSettingsStore().isLoggedIn()
                            ? LockListActivity.createIntent(activity, false)
                            : new Intent(activity, WelcomeActivity.class);
                    activity.startActivity(next);
                    activity.finish();
                } else {
                    // Failure time and count are saved before the message and the timer, so both
                    // use the new count and the lockout runs from now. Example: the sixth failure
                    // gives the one-minute message and a 60000 ms lockout.
                    getSettingsStore().setEnterPinCodeTimestamp(System.currentTimeMillis());
                    getSettingsStore().setEnterPinCodeCount(getSettingsStore().getEnterPinCodeCount() + 1);
                    showAttemptsError();
                    startLockoutTimer();
                }
                break;

            case REENTER:
                // A mismatch keeps firstPin and the REENTER flow, so the user can retry the
                // confirmation.
                if (TextUtils.isEmpty(firstPin) || !firstPin.equals(code)) {
                    showError(getStringRes(R.string.pin_not_matched));
                } else {
                    getSettingsStore().setPinCode(code);
                    binding.enterCodeLayout.deactivate();
                    finishWithResult();
                }
                break;
        }
    }

    private boolean isLockoutOver() {
        return remainingLockoutMillis() == 0L;
    }

    /**
     * Lockout length by failure count: 6 gives 60000 ms, 7 gives 300000 ms, 8 or more 600000 ms,
     * fewer none. Remaining time counts from the last failure and is floored at zero. Example: 7
     * failures, last one 120000 ms ago, leaves 180000 ms.
     */
    private long remainingLockoutMillis() {
        int attempts = getSettingsStore().getEnterPinCodeCount();
        long lastAttempt = getSettingsStore().getEnterPinCodeTimestamp();
        long lockout = attempts >= 8 ? 600000L : attempts == 7 ? 300000L : attempts == 6 ? 60000L : 0L;
        long remaining = lockout - (System.currentTimeMillis() - lastAttempt);
        return remaining < 0 ? 0L : remaining;
    }

    /**
     * Uses the same thresholds as remainingLockoutMillis, read after the count was raised.
     */
    private void showAttemptsError() {
        int attempts = getSettingsStore().getEnterPinCodeCount();
        if (attempts >= 8) {
            showError(getStringRes(R.string.pin_incorrect_try_in_10_min));
        } else if (attempts == 7) {
            showError(getStringRes(R.string.pin_incorrect_try_in_5_min));
        } else if (attempts == 6) {
            showError(getStringRes(R.string.pin_incorrect_try_in_1_min));
        } else {
            showError(getStringRes(R.string.wrong_pin));
        }
    }

    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    // UI callbacks

    public void onCancelClick(View v) {
        activity.finish();
    }

    public void onHelpClick(View v) {
        ToastUtils.showToastText(activity, "Help screen");
    }

    /**
     * Every error also clears the entry field.
     */
    private void showError(String msg) {
        ErrorDialog.showError(activity, msg);
        binding.enterCodeLayout.clear();
    }

    /**
     * Cancels a pending re-enable and shuts the executor down; the nulled field lets a later
     * lockout build a new one.
     */
    public void cancelTimer() {
        if (pinTimer != null) {
            pinTimer.cancel(false);
        }
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }
    }
}
