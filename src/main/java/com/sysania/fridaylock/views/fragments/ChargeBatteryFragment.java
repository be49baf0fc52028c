/*
 * Page whose view comes from a ChargeBatteryScreen built from the container alone, with a title
 * served through TitleProvider. It extends the plain support Fragment rather than BaseFragment, so
 * it is not a ScreenHost.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.ChargeBatteryScreen;

public class ChargeBatteryFragment extends Fragment implements TitleProvider{

    public static ChargeBatteryFragment newInstance() {
        return new ChargeBatteryFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ChargeBatteryScreen(container).getRootView();
    }

    @Override
    public String getTitle() {
        // Reads a string resource, so the fragment must be attached to a context.
        return getString(R.string.charge_battery);
    }
}
