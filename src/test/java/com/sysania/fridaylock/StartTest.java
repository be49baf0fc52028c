/*
 * Starts SplashActivity under Robolectric and checks which screen it starts next, with the session
 * state set before the splash is built. Host.nextActivity runs the clock until the start happens,
 * so the splash delay passes without a fixed wait.
 */
package com.sysania.fridaylock;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.SplashActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash shows, then routes to the lock list when signed in, else to Welcome. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsWelcomeAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup nothing has been started, so the routing waits on the clock.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(WelcomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        // By the time it has routed, the splash has called finish on itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInStartShowsLockList() {
        // Set before the splash is built, since the route is chosen from the session.
        App.getSessionService().setLoggedIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LockListActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }
}
