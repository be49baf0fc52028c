/*
 * Fragment showing a HistoryViewModel for one Place. newInstance stores the place under the place
 * argument key, onCreate reads it back, and onCreateView passes it to the view model.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.presenters.HistoryViewModel;

public class PlaceDetailFragment extends BaseFragment {
    private Place place;
    /**
     * Package-private; replaced with a new HistoryViewModel each time the view is created.
     */
    HistoryViewModel presenter;

    public static PlaceDetailFragment newInstance(Place place) {
        PlaceDetailFragment placeDetailFragment = new PlaceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("place", place);
        placeDetailFragment.setArguments(args);
        return placeDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, place stays null and HistoryViewModel receives null.
        if (getArguments() != null) {
            place = getArguments().getParcelable("place");
        }
    }
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        presenter = new HistoryViewModel(this, container, place);
        return presenter.getRootView();
    }
}
