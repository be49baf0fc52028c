/*
 * Implements SettingsStorage over a single TrayPrefsStore: each getter calls the store's a with a
 * key name and a second value of the result type, and each setter calls b with a key name and the
 * new value. Every member except clearStorage runs through callIdentity or runIdentity, which
 * clear the calling Binder identity for the call and restore it in a finally block. Collections
 * and models are stored as JSON strings through the shared Gson instance, and per-lock records
 * append the lock identifier to a base key name. The parsed extra policy text is also cached in a
 * static field.
 */
package com.sysania.fridaylock.store;

import android.os.Binder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Email;
import com.sysania.fridaylock.models.FwInfoModel;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.models.UnconfirmedPerson;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.utils.PrefKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SharedPrefsStorage implements SettingsStorage {

    /**
     * Returns Object so one interface serves every stored type; callIdentity's generic cast
     * restores the caller's type.
     */
    interface ValueSupplier {
        Object get();
    }

    /**
     * Write action for runIdentity, which returns nothing.
     */
    interface VoidAction {
        void run();
    }

    /**
     * Each instance builds its own TrayPrefsStore from App.getInstance() at construction, so the
     * application instance must already exist when this class is created.
     */
    private TrayPrefsStore trayStorage = new TrayPrefsStore(App.getInstance());
    /**
     * Static, so every instance shares it. setExtraPolicy replaces it and getExtraPolicy fills it
     * lazily, and clearStorage does not reset it.
     */
    private static Spanned mPolicyText;

    @Override
    public String getPinCode() {
        // T is inferred as String from the return type, so the Object from the supplier is cast
        // without a check; a stored value of another type fails here with ClassCastException.
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.PIN_CODE), ""));
    }

    @Override
    public void setPinCode(String pinCode) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.PIN_CODE), pinCode));
    }

    @Override
    public long getEnterPinCodeTimestamp() {
        // T is inferred as Long and unboxed for the long return, so a null would throw
        // NullPointerException on unboxing.
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.ENTER_PIN_CODE_TIMESTAMP), 0L));
    }

    @Override
    public void setEnterPinCodeTimestamp(long timestamp) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.ENTER_PIN_CODE_TIMESTAMP), timestamp));
    }

    @Override
    public int getEnterPinCodeCount() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.ENTER_PIN_CODE_COUNT), 0));
    }

    @Override
    public void setEnterPinCodeCount(int count) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.ENTER_PIN_CODE_COUNT), count));
    }

    @Override
    public String getHeaderToken() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.HEADER_TOKEN), ""));
    }

    @Override
    public void setHeaderToken(String headerToken) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.HEADER_TOKEN), headerToken));
    }

    @Override
    public String getPhoneNumber() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.PHONE_NUMBER), ""));
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.PHONE_NUMBER), phoneNumber));
    }

    @Override
    public void clearStorage() {
        // Unlike every other member, calls the store directly without clearing the Binder calling
        // identity.
        trayStorage.c();
    }

    @Override
    public boolean isLoggedIn() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.IS_LOGGED_IN), false));
    }

    @Override
    public void setLoggedIn() {
        // Only ever writes true; no member of this class writes false to this key.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.IS_LOGGED_IN), true));
    }

    @Override
    public String getInviteCode() {
        // Passes null as the second argument, where the other string getters pass "".
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.INVITE_CODE), null));
    }

    @Override
    public void setInviteCode(String inviteCode) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.INVITE_CODE), inviteCode));
    }

    @Override
    public HashMap<String, DeviceModel> getAddedLocks() {
        // Starts from an empty map, so an empty or null stored string (TextUtils.isEmpty covers
        // both) returns an empty map instead of null.
        HashMap<String, DeviceModel> locks = new HashMap<>();
        String json = callIdentity(() -> trayStorage.a(keyName(PrefKeys.ADDED_LOCKS_LIST), ""));
        // The model's token type carries the generic map type, so Gson builds DeviceModel values
        // rather than generic maps.
        if (!TextUtils.isEmpty(json))
            locks = GsonHolder.getGson().fromJson(json, DeviceModel.getListTokenType());
        return locks;
    }

    @Override
    public void setAddedLocks(HashMap<String, DeviceModel> locksList) {
        // The whole map is serialized on each write, so callers replace the full collection rather
        // than a single entry.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.ADDED_LOCKS_LIST), GsonHolder.getGson().toJson(locksList)));
    }

    @Override
    public List<Place> getPlaces() {
        List<Place> places = new ArrayList<>();
        String json = callIdentity(() -> trayStorage.a(keyName(PrefKeys.PLACES_LIST), ""));
        if (!TextUtils.isEmpty(json))
            places = GsonHolder.getGson().fromJson(json, Place.getListTokenType());
        return places;
    }

    @Override
    public void setPlaces(List<Place> places) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.PLACES_LIST), GsonHolder.getGson().toJson(places)));
    }

    @Override
    public List<Place> getActivities() {
        List<Place> activities = new ArrayList<>();
        // Same empty-fallback parse as getPlaces, under the activities key.
        String json = callIdentity(() -> trayStorage.a(keyName(PrefKeys.ACTIVITIES_LIST), ""));
        if (!TextUtils.isEmpty(json))
            activities = GsonHolder.getGson().fromJson(json, Place.getListTokenType());
        return activities;
    }

    @Override
    public void setActivities(List<Place> activities) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.ACTIVITIES_LIST), GsonHolder.getGson().toJson(activities)));
    }

    @Override
    public void setCodes(List<String> codes) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.CODES), GsonHolder.getGson().toJson(codes)));
    }

    @Override
    public UnconfirmedPerson getUnconfirmedPerson() {
        // The (String) cast fixes callIdentity's T so that Gson's fromJson(String, Class) overload
        // is chosen. Given "{}", Gson returns an UnconfirmedPerson with default fields rather than
        // null.
        return GsonHolder.getGson().fromJson((String) callIdentity(() -> trayStorage.a(keyName(PrefKeys.UNCONFIRMED_PERSON), "{}")), UnconfirmedPerson.class);
    }

    @Override
    public void setUnconfirmedPerson(UnconfirmedPerson person) {
        // person must not be null, because toJson is called on it.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.UNCONFIRMED_PERSON), person.toJson()));
    }

    @Override
    public List<String> getCodes() {
        List<String> codes = new ArrayList<>();
        String json = callIdentity(() -> trayStorage.a(keyName(PrefKeys.CODES), ""));
        if (!TextUtils.isEmpty(json))
            codes = GsonHolder.getGson().fromJson(json, ArrayList.class);

        return codes;
    }

    @Override
    public void setStoredFw(String lockID, FwInfoModel model) {
        // The key is the firmware base name followed directly by lockID with no separator, so base
        // K and id X give KX. getFwInfo reads that entry only when given the same string.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.STORED_FW_NAME) + lockID, model != null ? model.toJson() : null));
    }

    @Override
    public FwInfoModel getFwInfo(String MAC) {
        // Given "{}", Gson returns a FwInfoModel whose fields keep their defaults rather than
        // null.
        return GsonHolder.getGson().fromJson((String) callIdentity(() -> trayStorage.a(keyName(PrefKeys.STORED_FW_NAME) + MAC, "{}")), FwInfoModel.class);
    }

    @Override
    public boolean isProductAdded() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.IS_PRODUCT_ADDED), false));
    }

    @Override
    public void setProductAdded(boolean isProductAdded) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.IS_PRODUCT_ADDED), isProductAdded));
    }

    @Override
    public boolean isPlacesChanged() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.PLACES_CHANGED), false));
    }

    @Override
    public void setPlacesChanged(boolean placesChanged) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.PLACES_CHANGED), placesChanged));
    }

    @Override
    public void setLocksLoaded(boolean locksLoaded) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.LOCKS_LOADED), locksLoaded));
    }

    @Override
    public void setAutoUnlocked(boolean autoUnlocked) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.AUTO_UNLOCKED), autoUnlocked));
    }

    @Override
    public boolean isSetupCompleted() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.SETUP_COMPLETED), false));
    }

    @Override
    public void markSetupCompleted() {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.SETUP_COMPLETED), true));
    }

    @Override
    public boolean isSettingsEditable() {
        // Passes true as the second argument, where the other boolean getters here pass false.
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.SETTINGS_EDITABLE), true));
    }

    @Override
    public String getRefreshToken() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.REFRESH_TOKEN), ""));
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.REFRESH_TOKEN), refreshToken));
    }

    @Override
    public void setTokenExpTime(Long expTime) {
        // expTime is unboxed with longValue(), so a null argument throws NullPointerException
        // before anything is written.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.TOKEN_EXP_TIME), expTime.longValue()));
    }

    @Override
    public LockSettings getLockSettings(String MAC) {
        // Keyed like the firmware record: the settings base name followed by the MAC.
        return GsonHolder.getGson().fromJson((String) callIdentity(() -> trayStorage.a(keyName(PrefKeys.SETTINGS) + MAC, "{}")), LockSettings.class);
    }

    @Override
    public void setSettings(LockSettings model, String MAC) {
        // A null model is written as "{}", so getLockSettings later parses it to a LockSettings
        // with default fields.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.SETTINGS) + MAC, model != null ? model.toJson() : "{}"));
    }

    @Override
    public void setProfile(Profile profile) {
        // profile must not be null, because toJson is called on it.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.PROFILE), profile.toJson()));
    }

    @Override
    public Profile getProfile() {
        return GsonHolder.getGson().fromJson((String) callIdentity(() -> trayStorage.a(keyName(PrefKeys.PROFILE), "{}")), Profile.class);
    }

    @Override
    public String getEmail() {
        // The email list is null when the profile JSON has no emails field, so it is checked for
        // null before emptiness. Only the first address is returned.
        List<Email> emails = getProfile().getEmails();
        return emails != null && !emails.isEmpty() ? emails.get(0).getEmail() : "";
    }

    @Override
    public void setGcmRegistrationId(String registrationId) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.GCM_REGISTRATION_ID), registrationId));
    }

    @Override
    public String getGcmRegistrationId() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.GCM_REGISTRATION_ID), ""));
    }

    @Override
    public List<GeoLockModel> getGeofencePoints() {
        List<GeoLockModel> geofencePoints = new ArrayList<>();
        String json = callIdentity(() -> trayStorage.a(keyName(PrefKeys.GEOFENCE_POINTS), ""));
        if (!TextUtils.isEmpty(json))
            geofencePoints = GsonHolder.getGson().fromJson(json, GeoLockModel.getListTokenType());
        return geofencePoints;
    }

    @Override
    public void setGeofencePoints(List<GeoLockModel> points) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.GEOFENCE_POINTS), GsonHolder.getGson().toJson(points)));
    }

    @Override
    public boolean isTestMode() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.TEST_MODE), false));
    }

    @Override
    public void setTestMode(boolean enabled) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.TEST_MODE), enabled));
    }

    @Override
    public boolean isTestModeEnabled() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.TEST_MODE_ENABLED), false));
    }

    @Override
    public void setTestModeEnabled(boolean testModeEnabled) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.TEST_MODE_ENABLED), testModeEnabled));
    }

    @Override
    public boolean isWifiModeEnabled() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.WIFI_MODE_ENABLED), false));
    }

    @Override
    public void setWifiModeEnabled(boolean wifiModeEnabled) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.WIFI_MODE_ENABLED), wifiModeEnabled));
    }

    @Override
    public boolean isLockDebugModeEnabled() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.LOCK_DEBUG_MODE_ENABLED), false));
    }

    @Override
    public void setLockDebugModeEnabled(boolean enabled) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.LOCK_DEBUG_MODE_ENABLED), enabled));
    }

    @Override
    public int getTestDelay() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.TEST_DELAY), 0));
    }

    @Override
    public void setTestDelay(int delay) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.TEST_DELAY), delay));
    }

    @Override
    public String getReferrerInviteCode() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.REFERRER_INVITE_CODE), ""));
    }

    @Override
    public void setReferrerInviteCode(String referrerInviteCode) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.REFERRER_INVITE_CODE), referrerInviteCode));
    }

    @Override
    public boolean isExtraPolicyExpired() {
        // The elapsed time since the stored update must exceed one day, which is 86,400,000 ms.
        // For example, stored at 1,000 with now at 86,401,001 gives 86,400,001, so the policy is
        // expired, while exactly 86,400,000 is not, because the test is strict. The (Long) cast
        // fixes T for the subtraction, and a stored 0 makes any current time count as expired.
        return (System.currentTimeMillis() - (Long) callIdentity(() -> trayStorage.a(keyName(PrefKeys.EXTRA_POLICY_UPDATE), 0L))) > TimeUnit.DAYS.toMillis(1);
    }

    @Override
    public void setExtraPolicy(String extraPolicy) {
        // The cache is replaced before the writes, so getExtraPolicy in this process returns the
        // new text at once.
        mPolicyText = Html.fromHtml(extraPolicy);
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.EXTRA_POLICY), extraPolicy));
        // This timestamp is the one isExtraPolicyExpired measures from.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.EXTRA_POLICY_UPDATE), System.currentTimeMillis()));
    }

    @Override
    public Spanned getExtraPolicy() {
        // The stored HTML is parsed only while the static cache is null; after that the cached
        // Spanned is returned even if the stored text changes by another path.
        if (mPolicyText == null)
            mPolicyText = Html.fromHtml(callIdentity(() -> trayStorage.a(keyName(PrefKeys.EXTRA_POLICY), "")));
        return mPolicyText;
    }

    @Override
    public String getTargetApi() {
        // Passes a built-in server address as the second argument.
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.TARGET_API), "https://apiserver.vendor.example"));
    }

    @Override
    public void setTargetApi(String targetApi) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.TARGET_API), targetApi));
    }

    @Override
    public boolean isScreenOff() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.SCREEN_OFF), false));
    }

    @Override
    public void setScreenOff(boolean screenOff) {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.SCREEN_OFF), screenOff));
    }

    @Override
    public boolean isRemindIgnoreOptimizations() {
        // Passes true; disableRemindIgnoreOptimizations is the only writer here, and it writes
        // false.
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.REMIND_IGNORE_OPTIMIZATIONS), true));
    }

    @Override
    public void disableRemindIgnoreOptimizations() {
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.REMIND_IGNORE_OPTIMIZATIONS), false));
    }

    @Override
    public void updateLastAlarmTime() {
        // Stores wall-clock milliseconds, the same unit getLastAlarmTime returns.
        runIdentity(() -> trayStorage.b(keyName(PrefKeys.LAST_ALARM_TIME), System.currentTimeMillis()));
    }

    @Override
    public long getLastAlarmTime() {
        return callIdentity(() -> trayStorage.a(keyName(PrefKeys.LAST_ALARM_TIME), 0L));
    }

    /**
     * The stored name is the key's toString(), so changing that string leaves earlier values under
     * the old name.
     */
    private String keyName(PrefKeys key) {
        return key.toString();
    }

    // Reads a value with the calling binder identity cleared, restoring it afterwards.
    private <T> T callIdentity(ValueSupplier valueSupplier) {
        // clearCallingIdentity returns the token that restoreCallingIdentity needs. The finally
        // block restores the identity even if the supplier throws, so an exception cannot leave
        // the thread with the cleared identity.
        long identityToken = Binder.clearCallingIdentity();
        try {
            // The cast to T is unchecked, so a type mismatch surfaces at the caller's assignment
            // or unboxing, not here.
            return (T) valueSupplier.get();
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }

    // Runs an action with the calling binder identity cleared, restoring it afterwards.
    private void runIdentity(VoidAction voidAction) {
        // Same save-and-restore as callIdentity, so a failing write still restores the caller's
        // identity.
        long identityToken = Binder.clearCallingIdentity();
        try {
            voidAction.run();
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }
}
