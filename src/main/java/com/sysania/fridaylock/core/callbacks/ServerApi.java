package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.LockCommand;
import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockAddModel;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.LogoutModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.ProgressUpdateModel;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.models.ValidationModel;

import java.util.HashMap;

/**
 * Gathers lock commands with account, lock, profile, place and device calls behind one interface.
 * Most methods return nothing, so results arrive through callbacks or later state. updateLockState
 * comes in two overloads; the second adds a skipAnimation flag. handlePlaces and savePlaces take
 * different boolean flags, fromUI and refresh. getDevices returns devices keyed by a String.
 */
public interface ServerApi {

    void sendCommand(LockCommand command);

    /**
     * Takes a connection callback and returns one for the caller to use.
     */
    ConnectionCallback withConnectionCallback(ConnectionCallback callback);

    void requestCompletion(CompletionCallback completionCallback);

    void checkCanUpdate(CanUpdateFirmwareRequest firmwareRequest);

    void checkFirmware(CheckFirmwareRequest firmwareRequest);

    void updateDevice(DeviceModel deviceModel);

    void sendInvitation(InvitationRequestModel inviteRequest);

    void addLock(LockAddModel lockAddModel);

    void updateLock(LockUpdateRequest lockUpdateRequest);

    /**
     * Like updateLock but also passes a code string.
     */
    void updateLockWithCode(LockUpdateRequest lockUpdateRequest, String code);

    void logout(LogoutModel logoutModel);

    void handlePlaces(PlacesResponse placesResponse, boolean fromUI);

    void updateProfile(ProfileUpdateRequest profileUpdateRequest);

    void reportProgress(ProgressUpdateModel progressUpdateModel);

    void updateUserProfile(UserProfileUpdateRequest userProfileUpdateRequest);

    void validate(ValidationModel validationModel);

    void fetchLock(String uid);

    void updateLockState(boolean forceLoad, Lock lock);

    void updateLockState(boolean forceLoad, Lock lock, boolean skipAnimation);

    void uploadData(byte[] data);

    boolean hasConnection(ConnectionListener connectionListener);

    void removeDevice(DeviceModel deviceModel);

    void savePlaces(PlacesResponse placesResponse, boolean refresh);

    void saveProfile(ProfileUpdateRequest request);

    void verify(ValidationModel validationModel);

    void deleteLock(String lockId);

    void confirm(ValidationModel validationModel);

    void connect();

    void disconnect();

    void refresh();

    HashMap<String, DeviceModel> getDevices();

    void clear();

    void close();
}
