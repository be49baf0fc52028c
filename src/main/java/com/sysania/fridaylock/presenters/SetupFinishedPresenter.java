/*
 * Shows the setup-finished screen for the lock passed under "extraLock". Building it loads the
 * image, resets the profile, opens the lock status through a LockStatusPresenter and marks the
 * host activity's result as RESULT_OK at once, before any click. The buttons open the profile,
 * start Wi-Fi setup for the lock, or finish; done disconnects and, when SHOW_PROFILE is set,
 * records setup as completed and opens the lock list first.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.CreateAccountBinding;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.presenters2.LockStatusPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.ProfileActivity;
import com.sysania.fridaylock.views.activities.WifiSetupActivity;

public class SetupFinishedPresenter extends MainThreadHelper {
    private final LockStatusPresenter setupCompletion;
    private final CreateAccountBinding binding;
    private final ScreenHost host;

    public SetupFinishedPresenter(ScreenHost host, ViewGroup container) {
        this.host = host;
        binding = DataBindingUtil.inflate(LayoutInflater.from(host.getHostContext()), R.layout.fragment_setup_finished, container, false);
        setupCompletion = new LockStatusPresenter();
        binding.setViewModel(this);
        bindSetupState();
    }

    private void bindSetupState() {
        GlideHelper.withFragment(binding.getRoot().getContext())
                .load(R.drawable.img_setup_finished)
                .into(binding.lockImage);
        setupCompletion.resetProfile();
        setupCompletion.openLockStatus(getLock());
        if (getActivity() != null) {
            // The OK result is set here, so leaving the screen by any route still reports success
            // to the activity's caller.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private Lock getLock() {
        if (getArgs() != null && getArgs().getParcelable("extraLock") != null) {
            return getArgs().getParcelable("extraLock");
        }
        return null;
    }

    public boolean isWifiSkipped() {
        // True only when the WIFI_SKIPPED argument is set and the store has Wi-Fi mode enabled;
        // missing arguments give false.
        return getArgs() != null && getArgs().getBoolean("WIFI_SKIPPED", false) && getSettingsStore().isWifiModeEnabled();
    }

    public boolean shouldShowProfile() {
        return getArgs() != null && getArgs().getBoolean("SHOW_PROFILE", false);
    }

    public void onProfileClick(View view) {
        if (getActivity() != null) {
            ProfileActivity.start(getActivity());
        }
    }

    public void onWifiSetupClick(View view) {
        // Needs Bluetooth on and arguments present; the lock is taken straight from extraLock.
        if (AppUtils.checkBluetoothEnabled() && getArgs() != null) {
            WifiSetupActivity.start(getActivity(), (Lock) getArgs().getParcelable("extraLock"));
        }
    }

    public void onDoneClick(View view) {
        // The connection is dropped first, even when the activity is already gone.
        ConnectionManager.getInstance().disconnect();
        if (getActivity() != null) {
            if (shouldShowProfile()) {
                setupCompletion.resetProfile();
                // The completed flag is written only once; later runs skip the write.
                if (!getSettingsStore().isSetupCompleted()) {
                    getSettingsStore().markSetupCompleted();
                }
                getActivity().startActivity(LockListActivity.createIntent(getActivity(), true));
            }
            // The activity finishes whether or not the lock list was started.
            getActivity().finish();
        }
    }

    Bundle getArgs() {
        return host.getFragment().getArguments();
    }

    private Activity getActivity() {
        return host.getHostActivity();
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }
}
