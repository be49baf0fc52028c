/*
 * Loads and submits an invitation code for a screen. loadInvitationCode waits for the request
 * sender's completion callback, then shows any referrer invite code saved in settings.
 * submitInvitationCode sends the code to the server; on success it stores the code and marks the
 * user as logged in.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.InvitationCodeModel;
import com.sysania.fridaylock.contracts.InvitationCallbacks;

public class InvitationCodePresenter extends BasePresenter {

    private final InvitationCallbacks callbacks;

    private InvitationCodePresenter(InvitationCallbacks callbacks){
        this.callbacks = callbacks;
    }

    public static InvitationCodePresenter create(InvitationCallbacks callbacks){
        return new InvitationCodePresenter(callbacks);
    }

    public void loadInvitationCode(){
        // Settings are read only inside the completion callback, and an empty stored code shows
        // nothing.
        getRequestSender().requestCompletion(() -> {
            final String code = getSettingsStore().getReferrerInviteCode();
            if(!TextUtils.isEmpty(code)){
                callbacks.showInvitationCode(code);
            }
        });
    }

    public void submitInvitationCode(final String code){
        post(() -> {
            callbacks.showProgress();
            InvitationCodeModel model = new InvitationCodeModel(code);
            watchInvitationCode(model, code);
            getRequestSender().checkInvitationCode(model);
        });
    }

    private void watchInvitationCode(final InvitationCodeModel model, final String code){
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Unlike the other watchers, this callback stays attached, so every property
                // change of the model runs this block again.
                callbacks.hideProgress();
                // The referrer code is cleared on every answer, accepted or not, so
                // loadInvitationCode will no longer show it.
                getSettingsStore().setReferrerInviteCode("");
                if(model.getSuccess()){
                    getSettingsStore().setInviteCode(code);
                    getSettingsStore().setLoggedIn();
                    callbacks.onCodeAccepted();
                }
                else if(!TextUtils.isEmpty(model.getErrorMessage())){
                    callbacks.onCodeRejected();
                    callbacks.showCodeError(model);
                }
            }
        });
    }

}
