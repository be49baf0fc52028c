/*
 * Changes a lock's time zone and reports the result to a hint view. The update request is watched.
 * On success, places are requested again and marked as changed, and the view learns of the change
 * only once that places response succeeds. A failure hides progress and shows any server error
 * text.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.contracts.HintCallbacks;

public class TimeZonePresenter extends BasePresenter {

    private final HintCallbacks callbacks;

    private TimeZonePresenter(HintCallbacks callbacks){
        this.callbacks = callbacks;
    }

    public static TimeZonePresenter create(HintCallbacks callbacks){
        return new TimeZonePresenter(callbacks);
    }

    public void updateTimeZone(final Lock lock, final String timezone){
        post(() -> getRequestSender().updateLock(buildTimeZoneRequest(lock, timezone)));
    }

    private LockUpdateRequest buildTimeZoneRequest(Lock lock, String timeZone){
        LockUpdateRequest request = new LockUpdateRequest();
        // lock must be non-null here, unlike the open-status presenters, which fall back to id 0.
        request.setId(lock.getId());
        request.setTimeZone(timeZone);
        watchTimeZone(request);
        return request;
    }

    private void watchTimeZone(final LockUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The callback removes itself, so only the first change is handled.
                request.removeOnPropertyChangedCallback(this);
                if(request.isSuccess()){
                    finishUpdate();
                }
                else{
                    // Progress is hidden on every failure, even when there is no error text to
                    // show.
                    callbacks.hideProgress();
                    if(!TextUtils.isEmpty(request.getErrorMessage())){
                        callbacks.showError(request.getErrorMessage());
                    }
                }
            }
        });
    }

    private void finishUpdate(){
        post(() -> {
            final PlacesResponse response = new PlacesResponse();
            watchPlacesResponse(response);
            // The places request is issued before the places-changed flag is set, in the same
            // posted task.
            getRequestSender().requestPlaces(response, false);
            getSettingsStore().setPlacesChanged(true);
        });
    }

    private void watchPlacesResponse(final PlacesResponse response){
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                response.removeOnPropertyChangedCallback(this);
                callbacks.hideProgress();
                // A failed places response hides progress with no message, even though the time
                // zone update itself succeeded.
                if(response.getSuccess()){
                    callbacks.onTimeZoneUpdated();
                }
            }
        });
    }
}
