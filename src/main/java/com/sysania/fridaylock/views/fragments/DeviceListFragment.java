/*
 * Fragment that shows the list of found devices through a FoundDeviceListController built with
 * this fragment as host.
 */
package com.sysania.fridaylock.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.presenters.FoundDeviceListController;

import java.util.ArrayList;

public class DeviceListFragment extends BaseFragment {

    /**
     * Arguments reuse the activity's launch extras, or an empty Bundle if there are none, and add
     * the device list as a parcelable array list under FOUND_DEVICES; an empty list is stored as
     * is.
     */
    public static DeviceListFragment newInstance(Activity activity, ArrayList<DeviceModel> list) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("FOUND_DEVICES", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FoundDeviceListController(this, container).getRootView();
    }
}
