/*
 * Shadows SystemClock.sleep for the tests that list it in @Config. On the main looper it keeps
 * Robolectric's jump-ahead behaviour; on any other thread it polls the shadow uptime every 5 ms of
 * real time until the requested span has passed.
 */
package com.sysania.fridaylock.setup;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as Android runs it on the app's own threads: the thread waits until the clock has
 * run that long. Robolectric's paused clock only jumps ahead, so a polling loop of the app would spend
 * all its rounds at once. On the test's main thread the clock still just moves on.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class BlockingSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // until is measured on the shadow clock, so the loop ends only when something else moves
        // that clock on; millis of zero or less returns at once, and an interrupt ends the wait
        // early.
        long until = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < until) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
