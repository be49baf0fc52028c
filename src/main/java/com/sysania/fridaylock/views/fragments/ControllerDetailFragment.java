/*
 * Variant of ControllerFragment that swaps in a WifiSkipPresenter through the createPresenter
 * hook; the inherited onCreateView returns its root view.
 */
package com.sysania.fridaylock.views.fragments;

import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.EnableWifiScreen;
import com.sysania.fridaylock.presenters.WifiSkipPresenter;

public class ControllerDetailFragment extends ControllerFragment {

    @Override
    protected EnableWifiScreen createPresenter(ViewGroup container) {
        return new WifiSkipPresenter(this, container);

    }
}
