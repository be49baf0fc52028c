/*
 * Sends lock status updates and profile resets. openLockStatus posts an "open" update for the lock
 * and refreshes places after the first change on the request, whatever its outcome. resetProfile
 * sends a profile update with no fields set here and does not watch the answer.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;

public class LockStatusPresenter extends BasePresenter {

    public void resetProfile(){
        post(() -> {
            final ProfileUpdateRequest request = new ProfileUpdateRequest();
            getRequestSender().updateProfile(request);
        });
    }

    public void openLockStatus(final Lock lock){
        post(() -> getRequestSender().updateLock(buildStatusRequest(lock)));
    }

    private LockUpdateRequest buildStatusRequest(Lock lock){
        final LockUpdateRequest request = new LockUpdateRequest();
        // A null lock gives id 0.
        request.setId(lock != null ? lock.getId() : 0);
        request.setStatus("open");
        watchStatusUpdate(request);
        return request;
    }

    private void watchStatusUpdate(final LockUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Removed first, so only the first change starts a refresh.
                request.removeOnPropertyChangedCallback(this);
                refreshStatus();
            }
        });
    }

    private void refreshStatus(){
        post(() -> {
            getRequestSender().requestPlaces(new PlacesResponse(), false);
            // The places flag is set after the places request is issued, in the same posted task.
            getSettingsStore().setPlacesChanged(true);
        });
    }
}
