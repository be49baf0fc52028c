/*
 * Declares the app's persisted settings: PIN-entry state, session tokens and login flags, the
 * user's locks, places, activities and codes, per-lock settings and firmware info, profile data,
 * geofence points, test and debug switches, and a policy text. Most values come as a getter and
 * setter pair over one stored entry. Login state and setup completion have only a one-way setter.
 * SharedPrefsStorage in the same package implements it over key-value preferences and stores lists
 * and models as JSON strings.
 */
package com.sysania.fridaylock.store;

import android.text.Spanned;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.FwInfoModel;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.models.UnconfirmedPerson;

import java.util.HashMap;
import java.util.List;

public interface SettingsStorage {
    String getPinCode();

    void setPinCode(String pinCode);

    /**
     * The PIN-entry timestamp and count are two separate values, so a caller that resets one must
     * reset the other itself.
     */
    long getEnterPinCodeTimestamp();

    void setEnterPinCodeTimestamp(long timestamp);

    int getEnterPinCodeCount();

    void setEnterPinCodeCount(int count);

    String getHeaderToken();

    void setHeaderToken(String headerToken);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    void clearStorage();

    boolean isLoggedIn();

    void setLoggedIn();

    String getInviteCode();

    void setInviteCode(String inviteCode);

    HashMap<String, DeviceModel> getAddedLocks();

    void setAddedLocks(HashMap<String, DeviceModel> locksList);

    List<Place> getPlaces();

    void setPlaces(List<Place> places);

    List<Place> getActivities();

    void setActivities(List<Place> activities);

    void setCodes(List<String> codes);

    /**
     * Per-lock entries take an identifier that becomes part of the stored key, so each lock gets
     * its own settings and firmware record. setStoredFw names its parameter lockId while getFwInfo
     * names it MAC, and they reach the same record only when the same string is passed.
     */
    LockSettings getLockSettings(String MAC);

    void setSettings(LockSettings model, String MAC);

    UnconfirmedPerson getUnconfirmedPerson();

    void setUnconfirmedPerson(UnconfirmedPerson person);

    List<String> getCodes();

    void setStoredFw(String lockId, FwInfoModel model);

    FwInfoModel getFwInfo(String MAC);

    boolean isProductAdded();

    void setProductAdded(boolean isProductAdded);

    boolean isPlacesChanged();

    void setPlacesChanged(boolean placesChanged);

    void setLocksLoaded(boolean locksLoaded);

    void setAutoUnlocked(boolean autoUnlocked);

    boolean isSetupCompleted();

    void markSetupCompleted();

    boolean isSettingsEditable();

    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    void setTokenExpTime(Long expTime);

    Profile getProfile();

    void setProfile(Profile profile);

    /**
     * The first e-mail of the stored profile, or "" when it has none.
     */
    String getEmail();

    void setGcmRegistrationId(String registrationId);

    String getGcmRegistrationId();

    List<GeoLockModel> getGeofencePoints();

    void setGeofencePoints(List<GeoLockModel> points);

    boolean isTestMode();

    void setTestMode(boolean enabled);

    boolean isTestModeEnabled();

    void setTestModeEnabled(boolean testModeEnabled);

    boolean isWifiModeEnabled();

    void setWifiModeEnabled(boolean wifiModeEnabled);

    boolean isLockDebugModeEnabled();

    void setLockDebugModeEnabled(boolean debugModeEnabled);

    int getTestDelay();

    void setTestDelay(int delay);

    String getReferrerInviteCode();

    void setReferrerInviteCode(String humanCode);

    /**
     * In SharedPrefsStorage this compares the time of the last setExtraPolicy call with the
     * current clock.
     */
    boolean isExtraPolicyExpired();

    void setExtraPolicy(String extraPolicy);

    Spanned getExtraPolicy();

    String getTargetApi();

    void setTargetApi(String targetApi);

    boolean isScreenOff();

    void setScreenOff(boolean screenOff);

    boolean isRemindIgnoreOptimizations();

    void disableRemindIgnoreOptimizations();

    void updateLastAlarmTime();

    long getLastAlarmTime();

}
