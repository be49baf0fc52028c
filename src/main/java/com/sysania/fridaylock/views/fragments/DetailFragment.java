/*
 * PresenterFragment variant that supplies a ProfileReturnPresenter, a WifiPasswordScreen subtype,
 * through the createPresenter hook.
 */
package com.sysania.fridaylock.views.fragments;

import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.ProfileReturnPresenter;
import com.sysania.fridaylock.presenters.WifiPasswordScreen;

public class DetailFragment extends PresenterFragment {

    @Override
    protected WifiPasswordScreen createPresenter(ViewGroup container) {
        return new ProfileReturnPresenter(this, container);

    }
}
