/*
 * Fragment hosting a ProductSetupViewModel whose device search runs only while the fragment is
 * resumed.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.ProductSetupViewModel;

public class StatusFragment extends BaseFragment {
    private ProductSetupViewModel presenter;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = new ProductSetupViewModel(this, container);
        return presenter.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.startDeviceSearch();
        }
    }

    /**
     * The search stops before super.onPause, which pairs each start in onResume with a stop, so no
     * search continues while the fragment is in the background.
     */
    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.stopDeviceSearch();
        }
        super.onPause();
    }
}
