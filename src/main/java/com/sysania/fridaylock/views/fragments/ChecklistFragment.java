/*
 * Fragment whose view is the root view of a SetupFinishedPresenter created with this fragment as
 * host and the parent container; the presenter is not stored in a field.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.SetupFinishedPresenter;

public class ChecklistFragment extends BaseFragment {

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new SetupFinishedPresenter(this, container).getRootView();
    }

}
