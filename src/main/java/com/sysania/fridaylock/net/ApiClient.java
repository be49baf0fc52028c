/*
 * Declares the app's server operations in callback form: each request method takes its payload,
 * either as a String or as a request model, plus any lock id or key, and passes the outcome to a
 * ConvertCallback instead of returning it. Only cancelAll and reset take no callback.
 */
package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.models.AppSettingsRequest;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;

/**
 * Mirrors RestAPI, but takes String bodies where RestAPI takes RequestBody, and reports through
 * ConvertCallback instead of returning a Call.
 */
public interface ApiClient {

    void cancelAll();

    void reset();

    void login(String body, ConvertCallback callback);

    void logout(String body, ConvertCallback callback);

    void getPlaces(ConvertCallback callback);

    void getActivities(ConvertCallback callback);

    /**
     * The lock key is the value RestAPI sends as the lock_key query parameter; RestAPI's
     * unfiltered requestMessages has no counterpart here.
     */
    void requestMessagesByLock(String lockKey, ConvertCallback callback);

    void routeToServer(String body, ConvertCallback callback);

    void checkFirmware(String body, ConvertCallback callback);

    void canUpdateFirmware(String body, ConvertCallback callback);

    void validateInvitationCode(String body, ConvertCallback callback);

    void validatePhone(String body, ConvertCallback callback);

    /**
     * RestAPI declares no method of this name.
     */
    void revalidatePhone(String body, ConvertCallback callback);

    void sendInvite(InvitationRequestModel body, ConvertCallback callback);

    /**
     * Matches RestAPI's updateAp by body type, which PUTs to the userprofile endpoint.
     */
    void updateUserProfile(UserProfileUpdateRequest body, ConvertCallback callback);

    void getProfile(ConvertCallback callback);

    void updateProfile(ProfileUpdateRequest body, ConvertCallback callback);

    void addLock(String body, ConvertCallback callback);

    void updateLock(int lockId, String body, ConvertCallback callback);

    void deleteLock(int lockId, ConvertCallback callback);

    void updateAppSettings(AppSettingsRequest body, ConvertCallback callback);

    void registerLock(String body, ConvertCallback callback);
}
