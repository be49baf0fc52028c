package com.a.a;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the crash-reporting kit (not served by Maven Central). It keeps the user's
 * identifier (a) and name (b) that the app sets; nothing is sent anywhere.
 */
public class a_2 extends Fabric.Kit {

    static String userIdentifier;
    static String userName;

    public static void a(String identifier) {
        userIdentifier = identifier;
    }

    public static void b(String name) {
        userName = name;
    }
}
