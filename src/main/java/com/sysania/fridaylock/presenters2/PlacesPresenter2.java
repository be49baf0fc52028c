/*
 * Loads the place list for its view: refresh requests places, an observer on the PlacesResponse
 * shows them whenever they differ from the last shown list, and the refresh indicator follows the
 * request. A cached result may be followed by a network result on the same response, so the
 * observer stays attached for it while online. Each change also sets the placesChanged flag that
 * LockListPresenter.onPlacesLoaded checks to pick the newly added place.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.contracts.PlaceCallbacks;
import com.sysania.fridaylock.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PlacesPresenter2 extends BasePresenter {

    private final PlaceCallbacks view;
    private List<Place> places = new ArrayList<>();

    private PlacesPresenter2(PlaceCallbacks view) {
        this.view = view;
    }

    public static PlacesPresenter2 create(PlaceCallbacks view) {
        return new PlacesPresenter2(view);
    }

    public SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        // A swipe never forces a load, so it only proceeds when the network is available.
        return () -> refresh(false);
    }

    public void refresh(boolean refresh) {
        // A forced load skips the network check; offline without force only stops the indicator
        // and sends nothing.
        if (refresh || AppUtils.checkNetworkAvailable()) {
            showLoading(true);
            PlacesResponse response = new PlacesResponse(refresh);
            observeResponse(response);
            getRequestSender().requestPlaceList(response, refresh);
        } else {
            showLoading(false);
        }
    }

    private void observeResponse(PlacesResponse response) {
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

                // A cached result is followed by a network result while online
                if (response.isFromPref() && AppUtils.checkNetworkAvailable()) {
                    response.setFromPref(false);
                } else {
                    response.removeOnPropertyChangedCallback(this);
                    showLoading(false);
                }

                // Equal lists are not shown again, so the placesChanged flag is only set on a real
                // change.
                if (!places.equals(response.getPlaces())) {
                    places = response.getPlaces();
                    getSettingsStore().setPlacesChanged(true);
                    view.showPlaces(response.getPlaces());
                }
            }
        });
    }

    private void showLoading(boolean flag) {
        view.setRefreshing(flag);
    }
}
