/*
 * Transfers an invitation and then refreshes the place list. A request model is built from the
 * transfer model and watched. On success a places request follows, and progress stays shown until
 * that request answers; then the view is told that the transfer is done. On failure, progress is
 * hidden and any error text is shown.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.InviteTransferModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.contracts.WaitCallbacks;
import com.sysania.fridaylock.utils.AppUtils;

public class InvitationPresenter extends BasePresenter {

    private final WaitCallbacks callbacks;

    private InvitationPresenter(WaitCallbacks callbacks){
        this.callbacks = callbacks;
    }

    public static InvitationPresenter create(WaitCallbacks callbacks){
        return new InvitationPresenter(callbacks);
    }

    public void transferInvitation(final InviteTransferModel model){
        // Without network nothing is sent and the view gets no message.
        if(AppUtils.checkNetworkAvailable()){
            post(() -> submitTransfer(model));
        }

    }

    private void submitTransfer(InviteTransferModel model){
        callbacks.showProgress();
        InvitationRequestModel inviteRequest = InvitationRequestModel.fromModel(model);
        // The watcher is attached before the invitation is sent, so a change raised while sending
        // is observed.
        watchInvitation(inviteRequest);
        getRequestSender().sendInvitation(inviteRequest);
    }

    private void watchInvitation(final InvitationRequestModel model){
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                model.removeOnPropertyChangedCallback(this);
                if(model.getSuccess()){
                    // Progress is not hidden here on success; the places watcher hides it.
                    finishTransfer();
                }
                else{
                    callbacks.hideProgress();
                    if(!TextUtils.isEmpty(model.getError())){
                        callbacks.showError(model.getError());
                    }
                }
            }
        });
    }

    private void finishTransfer(){
        PlacesResponse response = new PlacesResponse();
        watchPlacesResponse(response);
        // Places are marked as changed before the places request is sent.
        getSettingsStore().setPlacesChanged(true);
        getRequestSender().requestPlaces(response, false);
    }

    private void watchPlacesResponse(final PlacesResponse response){
        response.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                response.removeOnPropertyChangedCallback(this);
                // The transfer counts as done whatever the places response holds; its success is
                // not checked.
                callbacks.hideProgress();
                callbacks.onInvitationTransferred();
            }
        });
    }
}
