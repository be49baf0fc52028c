package com.sysania.fridaylock.net;

import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.models.AppSettingsRequest;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;

/**
 * Mirrors RestAPI, but takes String bodies where RestAPI takes ab, and reports through
 * ConvertCallback instead of returning a Call.
 */
public interface ApiClient {

    void cancelAll();

    void login2(String body, ConvertCallback callback);

    void logout2(String body, ConvertCallback callback);

    void getPlaces2(ConvertCallback callback);

    void getActivities2(ConvertCallback callback);

    void requestMessages(String body, ConvertCallback callback);

    void requestMessagesByLock2(String lockKey, ConvertCallback callback);

    void routeToServer2(String body, ConvertCallback callback);

    void checkFirmware2(String body, ConvertCallback callback);

    void canUpdateFirmware2(String body, ConvertCallback callback);

    void validateInvitationCode2(String body, ConvertCallback callback);

    void validatePhone2(String body, ConvertCallback callback);

    void sendInvite2(InvitationRequestModel body, ConvertCallback callback);

    void updateUserProfile(UserProfileUpdateRequest body, ConvertCallback callback);

    void getProfile2(ConvertCallback callback);

    void updateProfile2(ProfileUpdateRequest body, ConvertCallback callback);

    void addLock2(String body, ConvertCallback callback);

    void updateLock2(int lockId, String body, ConvertCallback callback);

    void deleteLock2(int lockId, ConvertCallback callback);

    void updateAppSettings2(AppSettingsRequest body, ConvertCallback callback);

    void registerLock2(String body, ConvertCallback callback);
}
