/*
 * Runs as the application for every Robolectric test and undoes static state that would otherwise
 * carry over from the previous test. attachBaseContext runs before the manifest's receivers are
 * created. There it clears the app's service singletons, the REST client, the geo manager,
 * JobIntentService's enqueuer cache and pending java.util.Timer tasks, then makes this object the
 * App instance. onCreate, after super.onCreate, clears the lock layer's connection manager,
 * message dispatcher, stored devices and current dialog. All of it goes through reflection on
 * private fields, so renaming any of them makes creation fail at once.
 */
package com.sysania.fridaylock.core;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under Robolectric: Robolectric keeps static fields from one test to the next and creates
 * the manifest's receivers before Application.onCreate, so each test's App starts with fresh
 * services and is the instance from the moment its context is attached.
 */
public class TestApp extends App {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first so the rest of the app's setup has a working
        // context.
        super.attachBaseContext(base);
        try {
            // Cleared so the previous test's services, bound to its context and state, are not
            // reused.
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
            // work queued for a JobIntentService goes to the job scheduler of the test that first queued it
            Field enqueuers = Class.forName("android.support.v4.app.JobIntentService").getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            clearTimers();
            // Android's runtime has a default handler that reports a thread's uncaught exception (the app's BLE
            // client hands what it doesn't handle on to it); under the JVM there is none.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            }
        } catch (ReflectiveOperationException e) {
            // attachBaseContext cannot throw checked exceptions; a missing field ends the App's
            // creation here instead of leaving stale state in place.
            throw new IllegalStateException(e);
        }
    }

    /** The lock layer's singletons: the last test's link and message listeners, and the lock devices it stored;
     *  and the last test's dialog, which the next dialog would dismiss (running its dismiss listener). */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Cleared after super.onCreate, so the last test's objects are gone before this test's
            // code first uses them.
            staticField("core.command.ConnectionManager", "instance").set(null, null);
            staticField("utils.message.MessageDispatcher", "transport").set(null, null);
            ((java.util.Collection<?>) staticField("utils.message.MessageDispatcher", "listeners").get(null)).clear();
            ((java.util.Map<?, ?>) staticField("core.base.BasePresenter", "devices").get(null)).clear();
            staticField("views.widgets.DialogController", "current").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last test's java.util.Timer tasks (the BLE service's 12 s watchdog, command timeouts) run in real time:
     *  left alone they fire into this test, through the last test's objects, at whichever link this test has open. */
    private static void clearTimers() throws ReflectiveOperationException {
        // Looks at every live thread, because timer threads from earlier tests keep running after
        // their objects are no longer referenced.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The class is matched by name, since TimerThread is not public; its threads are left
            // running and only their queued tasks are removed.
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Field field = thread.getClass().getDeclaredField("queue");
                field.setAccessible(true);
                Object queue = field.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                // The queue is cleared while holding its monitor, so the clear does not interleave
                // with code that synchronizes on the same queue.
                synchronized (queue) {
                    clear.invoke(queue);
                }
            }
        }
    }

    private static Field staticField(String type, String name) throws ReflectiveOperationException {
        // Takes a type path relative to the app's root package, as used in onCreate.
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
