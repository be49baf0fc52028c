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
            // the REST client is built once with the API address of the test that first used it
            for (String name : new String[]{"api", "client"}) {
                Field field = Class.forName("com.sysania.fridaylock.net.RetrofitHolder").getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the location provider holds the LocationManager of the test that first used it
            Field geo = Class.forName("com.sysania.fridaylock.geo.GeoManager").getDeclaredField("instance");
            geo.setAccessible(true);
            geo.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lock layer's singletons: the last test's link and message listeners, and the lock devices it stored;
     *  and the last test's dialog, which the next dialog would dismiss (running its dismiss listener). */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            staticField("core.command.ConnectionManager", "instance").set(null, null);
            staticField("utils.message.MessageDispatcher", "transport").set(null, null);
            ((java.util.Collection<?>) staticField("utils.message.MessageDispatcher", "listeners").get(null)).clear();
            ((java.util.Map<?, ?>) staticField("core.base.BasePresenter", "devices").get(null)).clear();
            staticField("views.widgets.DialogController", "current").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(String type, String name) throws ReflectiveOperationException {
        Field field = Class.forName("com.sysania.fridaylock." + type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = App.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
