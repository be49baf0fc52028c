/*
 * Sends an "open" status update for a lock. Once the server answers, it requests the places list
 * again and marks places as changed. The answer's content is not checked, and nothing is reported
 * to a view.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.PlacesResponse;

public class LockOpenPresenter extends BasePresenter {

    public void openLock(final Lock lock){
        post(() -> getRequestSender().updateLock(buildOpenRequest(lock)));
    }

    private LockUpdateRequest buildOpenRequest(Lock lock){
        final LockUpdateRequest request = new LockUpdateRequest();
        // A null lock sends id 0.
        request.setId(lock != null ? lock.getId() : 0);
        request.setStatus("open");
        watchOpenRequest(request);
        return request;
    }

    private void watchOpenRequest(final LockUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Removed at once, so only the first change triggers the refresh.
                request.removeOnPropertyChangedCallback(this);
                post(() -> {
                    getRequestSender().requestPlaces(new PlacesResponse(), false);
                    getSettingsStore().setPlacesChanged(true);
                });
            }
        });
    }
}
