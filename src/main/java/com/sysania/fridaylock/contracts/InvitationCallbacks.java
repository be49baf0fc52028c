package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.InvitationCodeModel;

/**
 * Invitation hooks. showInvitation takes the full InvitationCodeModel, while setInvitationCode
 * takes only the code string.
 */
public interface InvitationCallbacks {

    void setInvitationCode(String invitationCode);

    void onInvitationCancel();

    void onInvitationSend();

    void onInvitationStart();

    void onInvitationDone();

    void showInvitation(InvitationCodeModel invitationCode);

}
