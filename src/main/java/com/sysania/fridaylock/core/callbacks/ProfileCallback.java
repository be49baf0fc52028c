package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;

/**
 * Loads and saves places and profile data and sends invitations. loadPlaces takes a fromUI flag,
 * while getPlacesCached takes a refresh flag.
 */
public interface ProfileCallback {

    void loadPlaces(PlacesCallback callback, boolean fromUI);

    void loadProfile(ProfileLoadCallback callback);

    void sendInvitation(InvitationRequestModel invitationRequestModel);

    void updateProfile(ProfileUpdateRequest profileUpdateRequest);

    void updateUserProfile(UserProfileUpdateRequest userProfileUpdateRequest);

    void getPlacesCached(PlacesCallback callback, boolean refresh);
}
