/*
 * Backs the support screen. It binds three option switches to the settings store, lets the user
 * pick a test delay and email the app logs, and hides debug options behind a tap sequence on the
 * version row. Tap counting lives in three fields shared by onVersionClick, unlockDebugMode and
 * resetTapState. Turning the debug switch off undoes the unlock and re-arms the tap sequence.
 */
package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockModesBinding;
import com.sysania.fridaylock.utils.AppUtils;

import java.io.File;

public class SupportPresenter extends MainThreadHelper {
    private final LockModesBinding binding;
    private final ScreenHost view;


    /**
     * Taps in the current sequence; zero means the next tap starts a new sequence and records its
     * start time.
     */
    private int tapCount = 0;
    private long firstTapTime = 0;
    private long lastTapTime = 0;

    public SupportPresenter(ScreenHost view) {
        this.view = view;
        binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_support);
        // Switches are set from stored values without animation before the binding is attached.
        binding.testSwitch.setCheckedAnimated(isOptionOneEnabled(), false);
        binding.wifiSwitch.setCheckedAnimated(isOptionTwoEnabled(), false);
        binding.debugSwitch.setCheckedAnimated(isOptionThreeEnabled(), false);
        binding.setSettings(this);
    }

    public void onCloseClick(View view) {
        this.view.getHostActivity().finish();
    }

    public String getVersionLabel() {
        return String.valueOf(14);
    }

    public String getLockVersion() {
        // The lock version label shows the stored test delay as a number.
        return String.valueOf(getSettingsStore().getTestDelay());
    }


    private boolean isOptionOneEnabled() {
        return getSettingsStore().isTestModeEnabled();
    }

    private boolean isOptionTwoEnabled() {
        return getSettingsStore().isWifiModeEnabled();
    }

    private boolean isOptionThreeEnabled() {
        return getSettingsStore().isLockDebugModeEnabled();
    }

    public void onVersionClick(View view) {
        if (AppUtils.isPreRelease()) {
            if (tapCount == 0) {
                firstTapTime = System.currentTimeMillis();
            }
            tapCount++;
            // A tap counts while the sequence is under 5000 ms old, or when it comes within 400 ms
            // of the previous tap; any other tap resets the count. Example: ten taps 300 ms apart
            // reach tapCount 10 at 2700 ms, and the tenth tap unlocks.
            if (System.currentTimeMillis() - firstTapTime < 5000) {
                unlockDebugMode(view);
            } else if (System.currentTimeMillis() - lastTapTime < 400) {
                unlockDebugMode(view);
            } else {
                tapCount = 0;
            }
            lastTapTime = System.currentTimeMillis();
        }
    }

    public void onSelectTimeClick(View view) {
        new MaterialDialog.Builder(this.view.getHostContext())
                .title(R.string.select_time)
                .items(R.array.time)
                .itemsCallbackSingleChoice(getTimeIndex(), (dialog, itemView, position, text) -> {
                    // The item text is parsed as an integer, so every entry of the time list must
                    // be a plain number.
                    getSettingsStore().setTestDelay(Integer.valueOf(text.toString()));
                    // Lets bound values such as getLockVersion be read again after the delay
                    // changes.
                    notifyChange();
                    return true;
                })
                .positiveText(R.string.set)
                .show();
    }

    public void onSendLogsClick(View view) {
        // sendLogs runs through the permission helper rather than being called directly.
        com.github.euzee.permission.f.b(this.view.getHostContext(), new com.github.euzee.permission.a_2()
                .a((com.github.euzee.permission.e) this::sendLogs)
                .a());
    }

    private void sendLogs() {
        File file = AppUtils.saveLogsToFile(AppUtils.getLogs());
        // The log file is shared through the app's FileProvider authority, so the email app
        // receives a content URI instead of a file path.
        Uri uri = FileProvider.getUriForFile(this.view.getHostContext(), "com.sysania.fridaylock.fileprovider", file);
        String[] recipients = new String[]{"feedback@vendor.example"};
        Intent intent = AppUtils.createEmailIntent("App Logs", recipients, null, uri);

        this.view.getHostActivity().startActivity(intent);
    }

    private int getTimeIndex() {
        int selectedIndex = 0;
        // Maps stored delays 1, 3, 5, 7 and 11 to list positions 1 to 5; any other value,
        // including 0 after a reset, preselects position 0.
        switch (getSettingsStore().getTestDelay()) {
            case 1:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 2;
                break;
            case 5:
                selectedIndex = 3;
                break;
            case 7:
                selectedIndex = 4;
                break;
            case 11:
                selectedIndex = 5;
                break;
        }
        return selectedIndex;
    }

    // More than nine quick taps unlock the debug options
    private void unlockDebugMode(View view) {
        if (tapCount > 9) {
            getSettingsStore().setTestMode(true);
            // Removing the listener stops further taps from re-running the unlock.
            view.setOnClickListener(null);
            // The mode container shows only if test mode is now on, as just stored above.
            setDebugVisibility(isOptionFourEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    public CompoundButton.OnCheckedChangeListener getDebugToggleListener() {
        return (buttonView, isChecked) -> {
            getSettingsStore().setLockDebugModeEnabled(isChecked);
            // Switching debug off clears test mode and the delay, turns Wi-Fi mode off, puts the
            // tap handler back on the debug row, hides the options and zeroes the counters.
            if (!isChecked) {
                getSettingsStore().setTestMode(false);
                resetDebugOption();
                binding.debugRow.setOnClickListener(this::onVersionClick);
                setDebugVisibility(View.GONE);
                resetTapState();
            }
        };
    }

    private void resetDebugOption() {
        getSettingsStore().setTestDelay(0);
        binding.wifiSwitch.setCheckedAnimated(false, false);
    }

    public CompoundButton.OnCheckedChangeListener getOptionOneListener() {
        return (buttonView, isChecked) -> getSettingsStore().setTestModeEnabled(isChecked);
    }

    public CompoundButton.OnCheckedChangeListener getOptionTwoListener() {
        return (buttonView, isChecked) ->{
            getSettingsStore().setWifiModeEnabled(isChecked);
        };
    }

    private void resetTapState() {
        tapCount = 0;
        lastTapTime = 0;
        firstTapTime = 0;
    }

    public boolean isOptionFourEnabled() {
        return getSettingsStore().isTestMode();
    }

    private void setDebugVisibility(int visibility) {
        binding.modeContainer.setVisibility(visibility);
        binding.getRoot().invalidate();
    }
}
