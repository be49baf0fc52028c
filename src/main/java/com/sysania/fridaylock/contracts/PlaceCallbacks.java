package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.Place;

import java.util.List;

/**
 * Place hooks that show a list of Place items and the refreshing state.
 */
public interface PlaceCallbacks {

    void showPlaces(List<Place> places);

    void setRefreshing(boolean refreshing);

}
