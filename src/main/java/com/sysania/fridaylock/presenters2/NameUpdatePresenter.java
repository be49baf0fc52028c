/*
 * Saves a user's first and last name through a profile update request and reports the result to an
 * alert view. Progress shows while the request is pending; then the view gets either a success
 * callback or the server's error text.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.contracts.AlertCallbacks;

public class NameUpdatePresenter extends BasePresenter {

    private final AlertCallbacks callbacks;

    private NameUpdatePresenter(AlertCallbacks callbacks){
        this.callbacks = callbacks;
    }

    public static NameUpdatePresenter create(AlertCallbacks callbacks){
        return new NameUpdatePresenter(callbacks);
    }

    public void updateName(String firstName, String lastName){
        post(() -> {
            callbacks.showProgress();
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            request.setFirstName(firstName);
            request.setLastName(lastName);
            // The watcher is attached before saveProfile is called, so a change raised during the
            // call is observed.
            watchNameUpdate(request);
            getRequestSender().saveProfile(request);
        });
    }

    private void watchNameUpdate(final ProfileUpdateRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The callback removes itself, so only the first change is reported.
                request.removeOnPropertyChangedCallback(this);
                callbacks.hideProgress();
                if(request.isSuccess()){
                    callbacks.onNameUpdated();
                }
                else if(!TextUtils.isEmpty(request.getErrorMessage())){
                    callbacks.showError(request.getErrorMessage());
                }
            }
        });
    }
}
