/*
 * Keeps the list of access points built from stored places, and runs the unlock and profile
 * requests of the pairing screen. unlock sends a lock update with the access point's code. On
 * success it requests places again, reloads the list and tells the view once the places response
 * succeeds. restoreProfile and clearProfile send profile updates and report success;
 * restoreProfile also shows error text. getPlaces returns the same list object that loadPlaces
 * refills, so a caller holding it sees later reloads.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.models.APModel;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.RestoreModel;
import com.sysania.fridaylock.contracts.PairingCallbacks;
import com.sysania.fridaylock.utils.ApModelMapper;
import com.sysania.fridaylock.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PlacesPresenter extends BasePresenter {

    private final PairingCallbacks repository;
    /**
     * Filled only by loadPlaces and empty until that runs.
     */
    private ArrayList<APModel> places;

    private PlacesPresenter(PairingCallbacks callbacks){
        repository = callbacks;
        places = new ArrayList<>();
    }

    public static PlacesPresenter create(PairingCallbacks callbacks){
        return new PlacesPresenter(callbacks);
    }

    public void loadPlaces(){
        List<Place> list = getSettingsStore().getPlaces();
        List<APModel> result = new ArrayList<>();
        for(Place place : list){
            // One place can yield several access points, and all of them are collected before the
            // list is replaced.
            result.addAll(ApModelMapper.buildApModels(place));
        }
        // The list is cleared and refilled, not replaced, so the object returned by getPlaces
        // stays current.
        places.clear();
        places.addAll(result);
    }

    public void unlock(final APModel ap){
        // Without network nothing happens and the view is not told.
        if(AppUtils.checkNetworkAvailable()){
            post(() -> {
                repository.showProgress();
                final LockUpdateRequest request = new LockUpdateRequest();
                request.setId(ap.getLockId());
                watchLockUpdate(request);
                // Tracking for the lock code starts before the update is sent and is not stopped
                // here whatever the outcome.
                GeoManager.getInstance().startTracking(ap.getLockCode());
                getRequestSender().updateLockWithCode(request, ap.getLockCode());
            });
        }
    }

    private void watchLockUpdate(final LockUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                request.removeOnPropertyChangedCallback(this);
                if(request.isSuccess()){
                    refreshPlaces();
                }
                else{
                    // On failure, only progress is hidden; no error is shown.
                    repository.hideProgress();
                }
            }
        });
    }

    private void refreshPlaces(){
        post(() -> {
            final PlacesResponse response = new PlacesResponse();
            watchPlacesResponse(response);
            getRequestSender().requestPlaces(response, false);
            getSettingsStore().setPlacesChanged(true);
        });
    }

    private void watchPlacesResponse(final PlacesResponse response){
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // This watcher never removes itself, so each later change on the response runs it
                // again; a failed response leaves the list unchanged and the view is not told.
                repository.hideProgress();
                if(response.getSuccess()){
                    loadPlaces();
                    repository.onPlacesUpdated();
                }
            }
        });
    }

    public void restoreProfile(final RestoreModel model){
        post(() -> {
            repository.showProgress();
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.fromRestoreModel(model);
            watchProfileUpdate(request);
            getRequestSender().saveProfile(request);
        });
    }

    private void watchProfileUpdate(final ProfileUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                repository.hideProgress();
                if(request.isSuccess()){
                    repository.onProfileUpdated();
                    repository.onProfileRestored();
                }
                // This also runs after success, and shows a message only when the error text is
                // non-empty.
                showError(request);
            }
        });
    }

    private void showError(ProfileUpdateRequest request){
        if(!TextUtils.isEmpty(request.getErrorMessage())){
            repository.showError(request.getErrorMessage());
        }
    }

    public ArrayList<APModel> getPlaces(){
        return places;
    }

    public void clearProfile(){
        post(() -> {
            final ProfileUpdateRequest request = new ProfileUpdateRequest();
            watchClearProfile(request);
            getRequestSender().updateProfile(request);
        });
    }

    private void watchClearProfile(final ProfileUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                // Failure is silent; only success reaches the view.
                if(request.isSuccess()){
                    repository.onProfileUpdated();
                }
            }
        });
    }
}
