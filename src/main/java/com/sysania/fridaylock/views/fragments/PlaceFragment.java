/*
 * Fragment hosting a PlaceLocksViewModel for a place passed in its arguments, with the view model
 * refreshed on every resume.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.presenters.PlaceLocksViewModel;

public class PlaceFragment extends BaseFragment {

    private PlaceLocksViewModel presenter;

    /**
     * The place is stored under the place key; this class itself never reads it back, so the view
     * model must get it through the host.
     */
    public static PlaceFragment newInstance(Place place) {
        PlaceFragment fragment = new PlaceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("place", place);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = new PlaceLocksViewModel(this, container);
        return presenter.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume reloads the content whenever the user returns to this screen.
        if (presenter != null) {
            presenter.refresh();
        }
    }
}
