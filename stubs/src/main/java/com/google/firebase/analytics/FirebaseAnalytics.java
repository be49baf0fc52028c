package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (not served by Maven Central): keeps the user id, user
 * properties and the last event in memory; nothing is sent anywhere.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    String userId;
    final Map<String, String> userProperties = new HashMap<>();
    String lastEvent;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        lastEvent = name;
    }
}
