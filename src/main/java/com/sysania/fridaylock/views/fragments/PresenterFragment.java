/*
 * Fragment whose view comes from the WifiPasswordScreen returned by createPresenter; subclasses
 * such as DetailFragment override that hook to swap in another screen.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.WifiPasswordScreen;

public class PresenterFragment extends BaseFragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createPresenter(container).getRootView();
    }

    /**
     * Package-private default, called again on each onCreateView.
     */
    WifiPasswordScreen createPresenter(ViewGroup container) {
        return new WifiPasswordScreen(this, container);

    }
}
