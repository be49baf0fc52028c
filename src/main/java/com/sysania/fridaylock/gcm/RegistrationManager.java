/*
 * A lazily created singleton that checks network access and Google Play services, then stores the
 * Firebase registration id in the session settings storage and passes it to a callback. unregister
 * makes a Firebase call whose exceptions are only printed, never rethrown.
 */
package com.sysania.fridaylock.gcm;

import android.content.Context;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationManager {

    private static final String TAG = "a";

    private final SettingsStorage storage;

    private static RegistrationManager instance;

    private RegistrationManager() {
        // The storage comes from App's session service, so App must be set up before the first
        // getInstance call.
        storage = App.getSessionService();
    }

    public static RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }
        return instance;
    }

    /**
     * Returns silently without calling the callback when offline or when Play services is missing,
     * so callers get no failure signal.
     */
    public void register(RegistrationCallback callback) {
        if (!AppUtils.checkNetworkAvailable()) {
            Logger.logInfo(TAG, "Request fail. No internet connection");
            return;
        }

        if (!isPlayServicesAvailable(App.getInstance())) {
            Logger.logInfo(TAG, "Request fail. Google Services not found.");
            return;
        }

        final String registrationId = FirebaseInstanceId.a().e();
        Logger.logDebug(TAG, "Registered. registrationId = " + registrationId);
        // The id is stored before the callback runs, so the callback can read the same value back
        // from storage.
        storage.setGcmRegistrationId(registrationId);

        callback.onRegistered(registrationId);
    }

    public void unregister() {
        try {
            FirebaseInstanceId.a().d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isPlayServicesAvailable(Context context) {
        // Only ConnectionResult.SUCCESS counts, so any other status, such as one that needs an
        // update, is treated as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    public interface RegistrationCallback {
        void onRegistered(String registrationId);
    }

}
