/*
 * Handles each incoming Firebase message by reading its "message" and "event" data fields and
 * running a refresh for known event types. When the message text is non-empty it posts a
 * notification that opens SplashActivity. It then marks a product as added and broadcasts
 * "GCM_SHARED" to listeners.
 */
package com.sysania.fridaylock.gcm;

import android.content.Intent;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.NotificationPoster;
import com.sysania.fridaylock.views.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = FcmListenerService.class.getSimpleName();


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.a();
        String emessage = data.get("message");
        String eventType = data.get("event");

        handleEvent(eventType);
        Logger.logError(TAG, "GCM message. Data=" + data + ", messageText=" + emessage);


        Intent intent = SplashActivity.createIntent(this);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is launched from a service
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Missing or empty text posts no notification, but the sync broadcast below still runs for
        // every message.
        if (!TextUtils.isEmpty(emessage))
            NotificationPoster.showNotification(this, null, null, getString(R.string.app_name), emessage, emessage, intent);

        sendSyncBroadcast();
    }


    private void handleEvent(final String event) {
        // A message without an "event" field triggers no refresh.
        if (event == null)
            return;

        // Matching is case-insensitive through toUpperCase, so "profile_changed" also refreshes
        // the profile, and unknown event names fall through with no action.
        switch (event.toUpperCase()) {
            case "PROFILE_CHANGED":
                App.getCoreService().refreshProfile();
                break;
            case "ACCESS_CHANGED":
                App.getCoreService().refreshAccess();
                break;
        }
    }

    private void sendSyncBroadcast() {
        // The flag is set on every message, whatever its event type, before receivers of
        // "GCM_SHARED" are notified.
        App.getSessionService().setProductAdded(true);
        sendBroadcast(new Intent("GCM_SHARED"));

    }
}
