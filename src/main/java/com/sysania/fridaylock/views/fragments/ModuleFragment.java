/*
 * Fragment whose view comes from a LocationNamePresenter; unlike its sibling fragments, it takes
 * the presenter's getView result rather than getRootView.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.LocationNamePresenter;

public class ModuleFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new LocationNamePresenter(this, container).getView();
    }
}
