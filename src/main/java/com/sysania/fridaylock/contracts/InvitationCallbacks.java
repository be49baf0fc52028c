package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.InvitationCodeModel;

/**
 * Invitation hooks. showCodeError takes the full InvitationCodeModel, while showInvitationCode
 * takes only the code string.
 */
public interface InvitationCallbacks {

    void showInvitationCode(String invitationCode);

    void showProgress();

    void hideProgress();

    void onCodeAccepted();

    void onCodeRejected();

    void showCodeError(InvitationCodeModel invitationCode);

}
