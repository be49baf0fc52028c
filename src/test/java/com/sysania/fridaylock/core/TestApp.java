package com.sysania.fridaylock.core;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * The app under Robolectric: Robolectric keeps static fields from one test to the next and creates
 * the manifest's receivers before Application.onCreate, so each test's App starts with fresh
 * services and is the instance from the moment its context is attached.
 */
public class TestApp extends App {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            for (String name : new String[]{"sessionService", "coreService", "apiClient"}) {
                set(name, null);
            }
            set("instance", this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = App.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
