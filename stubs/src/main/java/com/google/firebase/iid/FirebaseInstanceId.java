package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (not served by Maven Central): a() = getInstance(),
 * e() = getToken(), d() = deleteInstanceId(). The token is made here on first request and kept in
 * memory until it is deleted; no server is asked.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String e() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void d() {
        token = null;
    }
}
