/*
 * Fragment whose view comes from the presenter returned by createPresenter, an EnableWifiScreen by
 * default.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.EnableWifiScreen;

public class ControllerFragment extends BaseFragment {


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createPresenter(container).getRootView();
    }

    /**
     * Package-private hook that subclasses override to supply another EnableWifiScreen subtype; it
     * runs on each onCreateView call.
     */
    EnableWifiScreen createPresenter(ViewGroup container) {
        return new EnableWifiScreen(this, container);

    }
}
