package com.a.a.a;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the event-logging kit (not served by Maven Central): c() is its instance, a(event)
 * keeps a custom event in memory; nothing is sent anywhere.
 */
public class a_2 extends Fabric.Kit {

    private static final a_2 instance = new a_2();
    final List<k> events = new ArrayList<>();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        events.add(event);
    }
}
