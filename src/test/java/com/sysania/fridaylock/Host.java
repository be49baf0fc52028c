/*
 * Test helpers built on Robolectric. runUntil drives both the virtual main-looper clock and real
 * time, so background threads can finish. nextActivity and showNext wait through it. signedIn
 * builds on backend, so every server started through either one must be stopped by the test.
 */
package com.sysania.fridaylock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.utils.crypto.CryptoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: letting the clock run, the next screen, the stand-in backend. */
public final class Host {

    private Host() {
    }

    /** Lets the clock run (main looper and the app's background handlers) until done, or fails after 20 s. */
    public static void runUntil(BooleanSupplier done) {
        // 400 rounds of 50 ms virtual time make the 20 s; each round also sleeps 50 ms of real
        // time, so the full wait takes about 20 s of wall time as well.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after idling, so even a condition that is already true lets queued
            // main-looper work run once.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives threads outside the looper time to post their results.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Types the text into the field as a keyboard does (key events through the field's key listener and filters),
     *  over what the field holds. */
    public static void type(TextView field, String text) {
        // Selecting everything first makes the first key event replace the old content.
        Selection.setSelection((Spannable) field.getText(), 0, field.length());
        // getEvents returns null for characters the virtual keyboard map cannot type, which would
        // fail this loop, so the text must be typable.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(event);
        }
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent nextActivity() {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each call returns a
        // different one.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, checks its class and shows it. */
    public static <T extends Activity> T showNext(Class<T> type) {
        Intent intent = nextActivity();
        // Reads the intent's explicit component; an intent without a component throws
        // NullPointerException here.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", app started " + intent.getComponent().getClassName());
        }
        // setup takes the activity through create, start and resume, using the intent the app
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stand-in backend with Ann Owner signed in on this phone (the session has the phone's key); stop it in @After. */
    public static StandInBackend signedIn(String phone) throws IOException {
        StandInBackend backend = backend();
        backend.addUser(phone, "Ann", "Owner");
        App.getCoreService();   // the phone's key pair, whose public key the device login sends
        // NO_WRAP keeps the base64 on one line, with no line breaks inside the value.
        String publicKey = Base64.encodeToString(CryptoManager.getInstance().getPublicKey(), Base64.NO_WRAP);
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs(phone, publicKey));
        App.getSessionService().setLoggedIn();
        return backend;
    }

    /** Starts the stand-in backend and points the app's API setting at it; stop it in @After.
     *  The REST client is rebuilt, as the app does on a new API setting: a task left over from the last test
     *  may have built it since TestApp's reset, with the address of no backend. */
    public static StandInBackend backend() throws IOException {
        StandInBackend backend = new StandInBackend();
        // The value start returns is the address the app's API setting is pointed at.
        App.getSessionService().setTargetApi(backend.start());
        App.getApiClient().reset();
        return backend;
    }
}
