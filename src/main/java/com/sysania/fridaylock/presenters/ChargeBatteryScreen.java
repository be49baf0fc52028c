/*
 * Inflates the charge-battery fragment layout and loads the charge-battery drawable into its image
 * through GlideHelper. The owning fragment takes the inflated view from getRootView.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.ChargeBatteryBinding;
import com.sysania.fridaylock.net.GlideHelper;

public class ChargeBatteryScreen extends android.databinding.BaseObservable {

    private final ChargeBatteryBinding binding;

    public ChargeBatteryScreen(ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned root view itself.
        binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.fragment_charge_battery, parent, false);
        GlideHelper.withFragment(parent.getContext())
                .load(R.drawable.ic_charge_battery)
                .into(binding.chargeBatteryImage);
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

}
