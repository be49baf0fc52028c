/*
 * Backs the settings activity, binding itself as the layout's model and handling its clicks.
 * loadPlaces copies each place's name onto its locks before handing the list to the binding.
 * Adding a lock checks Bluetooth, goes through GeoLauncher on Android M and later, and starts
 * product setup for a result under code 100. The policy click either shows the stored policy
 * dialog or, when the store reports the policy expired and the network is up, downloads it behind
 * a progress dialog first.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PlaceListBinding;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.net.PrivacyPolicyFetcher;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.LogoutHelper;
import com.sysania.fridaylock.utils.ToastUtils;
import com.sysania.fridaylock.views.activities.ProductSetupActivity;
import com.sysania.fridaylock.views.activities.ProfileActivity;
import com.sysania.fridaylock.views.activities.SupportInformationActivity;
import com.sysania.fridaylock.views.widgets.PolicyDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

import java.util.ArrayList;

public class SettingsPresenter extends MainThreadHelper {

    private final ScreenHost host;
    private final PlaceListBinding binding;

    public SettingsPresenter(ScreenHost host) {
        this.host = host;
        // setContentView makes this layout the activity's content and returns its binding, which
        // is then given this presenter as its model.
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_settings);
        binding.setModel(this);
    }

    public void loadPlaces() {
        ArrayList<Place> allPlaces = (ArrayList<Place>) getSettingsStore().getPlaces();
        assignPlaceNames(allPlaces);
        binding.setPlaces(allPlaces);
        // executePendingBindings applies the new list right away instead of waiting for the next
        // frame.
        binding.executePendingBindings();
    }

    private void assignPlaceNames(ArrayList<Place> allPlaces) {
        for (Place place : allPlaces) {
            for (Lock lock : place.getLocks()) {
                // Each lock is given its place's name, which changes the Lock objects held in the
                // list itself.
                lock.setPlaceName(place.getPlaceName());
            }
        }
    }

    public void onAddLockClick(View view) {
        // Setup starts only when checkBluetoothEnabled returns true.
        if (AppUtils.checkBluetoothEnabled()) {
            startProductSetup();
        }
    }

    public void onProfileClick(View view) {
        ProfileActivity.start(host.getHostActivity());
    }

    public void onCloseClick(View view) {
        host.getHostActivity().finish();
    }

    /**
     * The verification banner is hidden for a verified profile and shown otherwise.
     */
    public int getVerifiedVisibility() {
        return getSettingsStore().getProfile().getVerified() ? View.GONE : View.VISIBLE;
    }

    public void onSupportClick(View view) {
        Intent intent = new Intent(host.getHostActivity(), SupportInformationActivity.class);
        host.getHostActivity().startActivity(intent);
    }

    public void onPrivacyClick(View view) {
        LogoutHelper.confirmLogout(host.getHostActivity());
    }

    public void onRefreshPolicyClick(View view) {
        post(this::refreshPolicy);
    }

    private void refreshPolicy() {
        // Downloads only when no policy is stored, or the stored one is over a day old, and the
        // network is available. Otherwise the policy dialog opens right away.
        if (isPolicyAbsent()) {
            if (AppUtils.checkNetworkAvailable()) {
                ProgressDialog.showProgress(host.getHostActivity(), R.string.refreshing_policy);
                PrivacyPolicyFetcher policyFetcher = new PrivacyPolicyFetcher(
                        new PrivacyPolicyFetcher.PolicyCallback() {
                            @Override
                            public void onSuccess() {
                                post(SettingsPresenter.this::onPolicyRefreshed);
                            }

                            @Override
                            public void onFailure() {
                                // A failed download still shows the policy dialog, after the
                                // toast.
                                ToastUtils.showToastResId(host.getHostActivity(), R.string.unable_to_refresh_policy);
                                post(SettingsPresenter.this::onPolicyRefreshed);
                            }
                        });
                policyFetcher.downloadPrivacyPolicy();
            } else {
                PolicyDialog.showPolicy(host.getHostActivity());
            }
        } else {
            PolicyDialog.showPolicy(host.getHostActivity());
        }
    }

    private void onPolicyRefreshed() {
        hideProgress();
        // The policy dialog opens 60 ms after the progress dialog is dismissed, not in the same
        // step.
        postDelayed(() -> PolicyDialog.showPolicy(host.getHostActivity()), 60L);
    }

    private boolean isPolicyAbsent() {
        return getSettingsStore().isExtraPolicyExpired();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the product setup started by launchProductSetup, and a successful setup
        // closes settings too; any other code goes to GeoLauncher's permission handling.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                host.getHostActivity().finish();
            }
        } else {
            GeoLauncher.onPermissionResult(requestCode, resultCode, data);
        }
    }

    private void startProductSetup() {
        // On M and later GeoLauncher.launch gets launchProductSetup as its callback; older
        // versions start setup directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            post(() -> GeoLauncher.launch(host.getHostActivity(),
                    () -> launchProductSetup()));
        } else {
            launchProductSetup();
        }
    }

    private void launchProductSetup() {
        Intent productIntent = ProductSetupActivity.createIntent(host.getHostActivity());
        host.getHostActivity().startActivityForResult(productIntent, 100);
    }

    private void hideProgress() {
        ProgressDialog.dismiss();
    }
}
