/*
 * Fragment that shows a SetupCodeController for one found device and keeps it in a field after
 * onCreateView.
 */
package com.sysania.fridaylock.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.presenters.SetupCodeController;

public class DeviceFragment extends BaseFragment {
    private SetupCodeController presenter;

    /**
     * Arguments start from the activity's launch extras, so values from the launching intent carry
     * over, and the device is added as a JSON string under Found_Device; a missing extras bundle
     * is replaced by an empty one.
     */
    public static DeviceFragment newInstance(Activity activity, DeviceModel deviceModel) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("Found_Device", deviceModel.toJson());
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = new SetupCodeController(this, container);
        return presenter.getRootView();
    }
}
