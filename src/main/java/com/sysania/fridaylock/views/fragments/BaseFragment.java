/*
 * Base fragment that serves as the ScreenHost for presenters. It exposes its activity, context and
 * fragment manager, and returns itself as the fragment, so presenters can reach both the fragment
 * and its activity.
 */
package com.sysania.fridaylock.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sysania.fridaylock.presenters.ScreenHost;

public class BaseFragment extends Fragment implements ScreenHost {
    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
