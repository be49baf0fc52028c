package com.sysania.fridaylock.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app here (README: run command). It starts the stand-in backend,
 * points the app's API setting at it and puts a stand-in lock (in setup mode) within reach, lets
 * Robolectric boot the Application from the manifest, launches the launcher activity, lets the
 * clock run, and starts each activity the app asks for, printing each one that shows with its
 * visible texts. -Drun.seconds=N sets how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        StandInBackend backend = new StandInBackend();
        App.getSessionService().setTargetApi(backend.start());
        StandInLock lock = new StandInLock("0A0B0C01", 100).putInReach();
        System.out.println("[run] stand-in lock " + lock.code() + " in reach, setup code " + lock.setupCode());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 8);
        try {
            Activity current = show(launch);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    current = show(next);
                }
                Thread.sleep(50);
            }
            System.out.println("[run] last screen: " + current.getClass().getSimpleName());
        } finally {
            backend.stop();
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[run] " + type.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[run]     " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
