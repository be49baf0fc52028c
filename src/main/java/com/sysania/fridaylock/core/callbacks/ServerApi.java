/*
 * Declares the operations the rest of the app calls on one object, so a single implementation
 * serves lock commands, firmware, account, place and device work. Inputs are the request models
 * from the models package. Only wrapCallback, isConnected and getDevices hand anything back to the
 * caller directly.
 */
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
 * drives a lock over BLE, updateRemoteLockState a remote lock. requestPlaces and requestPlaceList
 * take different boolean flags, fromUI and refresh. getDevices returns devices keyed by a String.
 */
public interface ServerApi {

    void execute(LockCommand command);

    /**
     * Takes a ConnectionCallback and returns one of the same type, so the result fits anywhere a
     * ConnectionCallback is expected.
     */
    ConnectionCallback wrapCallback(ConnectionCallback callback);

    void requestCompletion(CompletionCallback completionCallback);

    void sendRequest(CanUpdateFirmwareRequest firmwareRequest);

    void checkFirmware(CheckFirmwareRequest firmwareRequest);

    void saveDevice(DeviceModel deviceModel);

    void sendInvitation(InvitationRequestModel inviteRequest);

    void addLock(LockAddModel lockAddModel);

    void updateLock(LockUpdateRequest lockUpdateRequest);

    /**
     * Takes the same request type as updateLock, with an extra code string.
     */
    void updateLockWithCode(LockUpdateRequest lockUpdateRequest, String code);

    void logout(LogoutModel logoutModel);

    void requestPlaces(PlacesResponse placesResponse, boolean fromUI);

    void updateProfile(ProfileUpdateRequest profileUpdateRequest);

    void downloadFirmware(ProgressUpdateModel progressUpdateModel);

    void sendProfileUpdate(UserProfileUpdateRequest userProfileUpdateRequest);

    void checkInvitationCode(ValidationModel validationModel);

    void sendPublicKey(String lockPublicKey);

    void updateRemoteLockState(boolean forceLoad, Lock lock);

    /**
     * Unlike updateRemoteLockState, this also takes a skipAnimation flag after the lock.
     */
    void updateLockState(boolean forceLoad, Lock lock, boolean skipAnimation);

    void sendData(byte[] data);

    /**
     * The only method that both answers at once with a boolean and takes a listener.
     */
    boolean isConnected(ConnectionListener connectionListener);

    void prepareDevice(DeviceModel deviceModel);

    void requestPlaceList(PlacesResponse placesResponse, boolean refresh);

    void saveProfile(ProfileUpdateRequest request);

    void sendPhone(ValidationModel validationModel);

    /**
     * Takes the data as a String, while sendData takes raw bytes.
     */
    void routeToServer(String data);

    /**
     * sendPhone, sendCode and checkInvitationCode all take the same ValidationModel type.
     */
    void sendCode(ValidationModel validationModel);

    void cancelPending();

    void stopRequests();

    void updatePushToken();

    HashMap<String, DeviceModel> getDevices();

    void refreshProfile();

    void refreshAccess();
}
