/*
 * Variant of the Wi-Fi enable screen used in setup: its Wi-Fi step opens a DetailFragment with
 * this screen's arguments, and closing skips Wi-Fi by pushing a ProfileFragment with WIFI_SKIPPED
 * set to true.
 */
package com.sysania.fridaylock.presenters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.views.fragments.DetailFragment;
import com.sysania.fridaylock.views.fragments.PresenterFragment;
import com.sysania.fridaylock.views.fragments.ProfileFragment;

public class WifiSkipPresenter extends EnableWifiScreen {

    public WifiSkipPresenter(ScreenHost host, ViewGroup container) {
        super(host, container);
    }

    @Override
    protected PresenterFragment createWifiFragment() {
        DetailFragment fragment = new DetailFragment();
        if (getArguments() != null) {
            fragment.setArguments(getArguments());
        }
        return fragment;
    }

    @Override
    public void onCloseClick(View view) {
        getLock();
    }

    private void getLock() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        // The flag goes into a new bundle holding a copy of the arguments, so the arguments
        // themselves stay unchanged; nothing is removed or popped first, so back from the profile
        // screen returns here.
        bundle.putBoolean("WIFI_SKIPPED", true);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
