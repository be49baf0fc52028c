/*
 * Handles an incoming link with no UI of its own. When the link's first path segment is "invite"
 * and it carries a non-empty "code" query parameter, the code is stored through the session
 * service and the splash screen opens. Every path ends in finish.
 */
package com.sysania.fridaylock.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.store.SettingsStorage;

import java.util.List;

public class LinkRedirectActivity extends Activity {

    public SettingsStorage inviteManager;
    String inviteSegment;

    {
        inviteManager = App.getSessionService();
        inviteSegment = "invite";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            Uri data = getIntent().getData();
            if (data != null) {
                List<String> pathSegments = data.getPathSegments();
                // Example: a path /invite/x with ?code=ABC stores ABC. An empty path, or one
                // starting with another segment, goes straight to finish.
                if (!pathSegments.isEmpty() && inviteSegment.equals(pathSegments.get(0))) {
                    String inviteCode = data.getQueryParameter("code");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        inviteManager.setReferrerInviteCode(inviteCode);

                        Intent splashIntent = SplashActivity.createIntent(this);
                        startActivity(splashIntent);
                    }
                }
            }
        }

        // Runs whether or not a code was found, so the activity closes at once.
        finish();
    }
}
