/*
 * After the Wi-Fi password step finishes, swaps the current screen for a ProfileFragment that gets
 * a copy of this screen's arguments with WIFI_SKIPPED set to false.
 */
package com.sysania.fridaylock.presenters;

import android.os.Bundle;
import android.view.ViewGroup;

import com.sysania.fridaylock.views.fragments.ProfileFragment;

public class ProfileReturnPresenter extends WifiPasswordScreen {

    public ProfileReturnPresenter(ScreenHost host, ViewGroup container) {
        super(host, container);
    }

    @Override
    protected void onConfigurationApplied() {
        getLock();
    }

    private void getLock() {
        // The current fragment is removed and the top back stack entry popped before the profile
        // screen is pushed, so the Wi-Fi step is not left underneath it.
        getFragmentManager().beginTransaction().remove(getFragment()).commit();
        getFragmentManager().popBackStack();

        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        bundle.putBoolean("WIFI_SKIPPED", false);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
