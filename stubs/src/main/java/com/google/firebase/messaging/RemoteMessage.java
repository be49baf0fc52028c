package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (not served by Maven Central): the data payload
 * as a string map; a() = getData().
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Every extra of a delivered intent becomes a data entry, as its string form.
     */
    static RemoteMessage fromBundle(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                data.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return new RemoteMessage(data);
    }

    public Map<String, String> a() {
        return data;
    }
}
