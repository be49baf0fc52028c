/*
 * Loads and updates profile and place data through the API, starting each request from a
 * background task. Successful profile loads and updates are saved to storage before the caller is
 * told. The update, invite and user-profile calls report back by mutating the request model
 * itself. loadPlaces and getPlacesCached may answer first from stored lists and then always fetch
 * from the server, so their callback can fire twice: once with cached data and once with fresh
 * data.
 */
package com.sysania.fridaylock.core;

import com.sysania.fridaylock.core.base.BaseController;
import com.sysania.fridaylock.core.base.LoggingCallback;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.core.callbacks.PlacesCallback;
import com.sysania.fridaylock.core.callbacks.ProfileCallback;
import com.sysania.fridaylock.core.callbacks.ProfileLoadCallback;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.InvitationResponse;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileResponse;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;

import java.util.List;

class ProfileAndPlacesService extends BaseController implements ProfileCallback {

    @Override
    public void loadProfile(ProfileLoadCallback callback) {
        // Only onResponse is handled, so the callback is not called from this class when the
        // request fails.
        postBackground(() -> getApi().getProfile(new LoggingCallback<ProfileResponse>() {

            @Override
            public void onResponse(ProfileResponse convertModel) {
                getStorage().setProfile(convertModel.getProfile());
                callback.onProfileLoaded(convertModel.getProfile());
            }
        }));
    }

    @Override
    public void updateProfile(ProfileUpdateRequest model) {
        postBackground(() -> getApi().updateProfile(model, new ConvertCallback<ProfileResponse>() {

            @Override
            public void onResponse(ProfileResponse convertModel) {
                getStorage().setProfile(convertModel.getProfile());
                // The profile is saved before setSuccess, so a caller reacting to success can
                // already read the new profile from storage.
                model.setSuccess();
            }

            @Override
            public void onError(String error) {
                model.fail(error);
            }
        }));
    }

    @Override
    public void sendInvitation(InvitationRequestModel model) {
        postBackground(() -> getApi().sendInvite(model, new ConvertCallback<InvitationResponse>() {

            @Override
            public void onResponse(InvitationResponse convertModel) {
                model.setSuccess();
            }

            @Override
            public void onError(String error) {
                model.setErrorMessage(error);
            }
        }));
    }

    @Override
    public void updateUserProfile(UserProfileUpdateRequest model) {
        postBackground(() -> getApi().updateUserProfile(model, new ConvertCallback<UserProfileResponse>() {

            @Override
            public void onResponse(UserProfileResponse convertModel) {
                // Success is signalled only by the info being set on the model; no separate
                // success flag is used.
                model.setInfo(convertModel.getInfo());
            }

            @Override
            public void onError(String error) {
                model.fail(error);
            }
        }));
    }

    @Override
    public void loadPlaces(PlacesCallback callback, boolean useCache) {
        // The cache answers only when its list is non-null and non-empty; an empty list means only
        // the server result reaches the callback.
        if (useCache) {
            List<Place> cached = getStorage().getPlaces();
            if (cached != null && cached.size() > 0) {
                PlacesResponse response = new PlacesResponse();
                response.setPlaces(cached);
                callback.onPlacesLoaded(response);
            }
        }
        postBackground(() -> getApi().getPlaces(new LoggingCallback<PlacesResponse>() {

            @Override
            public void onResponse(PlacesResponse placesResponse) {
                // The server list is saved as both places and activities, and then the callback
                // runs, all in a further background task.
                postBackground(() -> {
                    getStorage().setPlaces(placesResponse.getPlaces());
                    getStorage().setActivities(placesResponse.getPlaces());
                    callback.onPlacesLoaded(placesResponse);
                });
            }
        }));
    }

    @Override
    public void getPlacesCached(PlacesCallback callback, boolean useCache) {
        // Reads the stored activities rather than the places list; the fresh result below updates
        // only activities.
        if (useCache) {
            List<Place> cached = getStorage().getActivities();
            PlacesResponse response = new PlacesResponse();
            if (cached != null && cached.size() > 0) {
                response.setPlaces(cached);
                callback.onPlacesLoaded(response);
            }
        }
        postBackground(() -> getApi().getActivities(new LoggingCallback<PlacesResponse>() {

            @Override
            public void onResponse(PlacesResponse placesResponse) {
                getStorage().setActivities(placesResponse.getPlaces());
                callback.onPlacesLoaded(placesResponse);
            }
        }));
    }
}
