/*
 * Fragment whose view is the root view of a FragmentHostPresenter built with this fragment as host
 * and the parent container; no presenter reference is kept.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.FragmentHostPresenter;

public class PairingFragment extends BaseFragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FragmentHostPresenter(this, container).getRootView();
    }
}
