/*
 * Reacts to a Firebase token refresh by logging the new value and, only when a session header
 * token is stored, asking the core service to update the push token.
 */
package com.sysania.fridaylock.gcm;

import android.text.TextUtils;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = FcmInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.a().e();
        Logger.logDebug(TAG, "Refreshed token: " + refreshedToken);
        // With no header token stored, no update is attempted, so nothing is sent before a session
        // exists.
        if (!TextUtils.isEmpty(App.getSessionService().getHeaderToken())) {
            App.getCoreService().updatePushToken();
        }
    }
}
