/*
 * Fills a ProfileUpdateRequest from the loaded profile through fromProfile.
 * BasePresenter.updateProfile hands it to the profile service's loadProfile, and this callback
 * sends nothing back to the server.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.core.callbacks.ProfileLoadCallback;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.models.ProfileUpdateRequest;

final class ProfileUpdateCallback implements ProfileLoadCallback {
    private final ProfileUpdateRequest request;

    private ProfileUpdateCallback(ProfileUpdateRequest request) {
        this.request = request;
    }

    static ProfileLoadCallback create(ProfileUpdateRequest request) {
        return new ProfileUpdateCallback(request);
    }

    @Override
    public void onProfileLoaded(Profile profile) {
        request.fromProfile(profile);
    }
}
