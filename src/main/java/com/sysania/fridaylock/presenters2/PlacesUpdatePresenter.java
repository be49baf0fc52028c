/*
 * Renames a lock and assigns it a place name through a lock update request, then refreshes the
 * places list. A one-shot listener is attached before the request is sent. On success the view is
 * told the new place and name, and the refresh starts; the refresh's reply hides progress and
 * calls onPlacesRefreshed only if it succeeded.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.contracts.DialogCallbacks;

public class PlacesUpdatePresenter extends BasePresenter {

    private final DialogCallbacks view;

    private PlacesUpdatePresenter(DialogCallbacks view) {
        this.view = view;
    }

    public static PlacesUpdatePresenter create(DialogCallbacks view) {
        return new PlacesUpdatePresenter(view);
    }

    /**
     * The product-added flag is set as soon as the refresh is requested, not when it returns.
     */
    private void fetchPlaces() {
        PlacesResponse response = new PlacesResponse();
        observePlacesResponse(response);
        getRequestSender().requestPlaces(response, false);
        getSettingsStore().setProductAdded(true);
    }

    private void observePlacesResponse(PlacesResponse response) {
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                response.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                if (response.getSuccess()) {
                    view.onPlacesRefreshed();
                }
            }
        });
    }

    /**
     * placesKea is sent as the request's place name; the listener is attached before updateLock is
     * called, so an early reply is still seen.
     */
    public void updatePlace(Lock lock, String placesKea, String name) {
        getRequestSender().updateLock(observeUpdate(buildUpdateRequest(lock, placesKea, name)));
    }

    private LockUpdateRequest observeUpdate(LockUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                if (request.isSuccess()) {
                    view.onPlaceUpdated(request.getPlaceName(), request.getName());
                    fetchPlaces();
                } else {
                    view.hideProgress();
                    if (!TextUtils.isEmpty(request.getErrorMessage())) {
                        view.showError(request.getErrorMessage());
                    }
                }
            }
        });
        return request;
    }

    private LockUpdateRequest buildUpdateRequest(Lock lock, String placesKea, String name) {
        LockUpdateRequest request = new LockUpdateRequest();
        request.setId(lock.getId());
        request.setPlaceName(placesKea);
        request.setName(name);
        return request;
    }
}
