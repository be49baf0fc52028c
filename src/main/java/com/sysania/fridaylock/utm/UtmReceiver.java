/*
 * Handles the install referrer broadcast. It URL-decodes the referrer extra, splits it into
 * key=value pairs and saves the value of the code pair as the referrer invite code in the session
 * settings. Any other intent, or one with an empty referrer, is only logged.
 */
package com.sysania.fridaylock.utm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;

import java.net.URLDecoder;
import java.util.HashMap;

public class UtmReceiver extends BroadcastReceiver {
    private static final String TAG = UtmReceiver.class.getSimpleName();

    /**
     * Fetched from App once, when the receiver object is constructed.
     */
    public SettingsStorage appComponent = App.getSessionService();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String referrerString = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(action) && !TextUtils.isEmpty(referrerString)) {
            Logger.logError(TAG, "REFERRER - " + referrerString);
            try {
                // If decoding fails, the raw string is kept and parsed as it is.
                referrerString = URLDecoder.decode(referrerString, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (!TextUtils.isEmpty(referrerString)) {
            HashMap<String, String> referrer = new HashMap<>();
            String[] params = referrerString.split("&");
            for (String param : params) {
                // Only pairs with exactly one '=' are kept. "code=ab12" is stored, but "a=b=c" and
                // "code=" are skipped, because split drops the trailing empty part. A repeated key
                // keeps its last value.
                String[] pairs = param.split("=");
                if (pairs.length == 2) referrer.put(pairs[0], pairs[1]);
            }
            if (referrer.containsKey("code")) {
                String refKey = referrer.get("code");
                appComponent.setReferrerInviteCode(refKey);
            }
        }
            return;
        }
        Logger.logError(TAG, "Received unexpected intent without referrer extra");
    }
}
