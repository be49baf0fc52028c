/*
 * Drives the lock-adding wizard under Robolectric, with BlockingSleep installed so that the app's
 * worker threads wait in real time while they poll. Each test signs in through Host and puts
 * StandInLock instances in reach. It then opens ProductSetupActivity as wizard() builds it and
 * moves through the wizard step by step, waiting with Host.runUntil for each screen's text before
 * tapping it. The checks read the screens and also what the StandInLock and StandInBackend
 * recorded.
 */
package com.sysania.fridaylock.setup;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.ProductSetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.sysania.fridaylock.setup.LockSettingsTest.dialogShows;
import static com.sysania.fridaylock.setup.LockSettingsTest.shown;
import static com.sysania.fridaylock.setup.LockSettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a lock with the setup wizard, against the stand-in lock and backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingSleep.class)
public class AddLockTest {
    /**
     * Created fresh for each test in signIn and stopped in stop; tests read its state() and
     * requests() to see what the app sent.
     */
    private StandInBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Host.signedIn(LockSettingsTest.PHONE);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The wizard as Welcome's "Verify" starts it. */
    private static ProductSetupActivity wizard() {
        // setup() takes the activity through create, start and resume before get() returns it, so
        // its first screen is live when a test starts waiting.
        return Robolectric.buildActivity(ProductSetupActivity.class, ProductSetupActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("isVerify", false).putExtra("SHOW_PROFILE", true)).setup().get();
    }

    /** Types the code into the code fields, one digit each, once the scan has found the lock. */
    private static void typeCode(Activity screen, String code) {
        // The code layout exists only once the wizard has moved past the scan, so reading it any
        // earlier would give null.
        Host.runUntil(() -> screen.findViewById(R.id.layout_edit_code) != null);
        ViewGroup fields = screen.findViewById(R.id.layout_edit_code);
        // i walks every child, but digit moves only on EditText children, so other children use up
        // no digit: the first field gets the code's first character, the second field its second,
        // and so on. The code must have at least as many characters as there are EditText fields,
        // or substring throws.
        for (int i = 0, digit = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                // ++digit runs after the first argument is read, so each call takes the single
                // character at the old digit and leaves digit on the next one.
                Host.type((EditText) fields.getChildAt(i), code.substring(digit, ++digit));
            }
        }
    }

    /** Scan, pick from the list, setup code, names, Wi-Fi skipped, both door positions, checklist; then home shows the lock. */
    @Test
    public void newLockIsPairedNamedCalibratedAndShownAtHome() {
        StandInLock lock = new StandInLock("0D0D0014", 100).putInReach();
        new StandInLock("0D0D0015", 100).putInReach();                   // two new locks nearby: a list first
        App.getSessionService().setWifiModeEnabled(true);                 // controller mode: the Wi-Fi step comes next
        ProductSetupActivity setup = wizard();
        Host.runUntil(() -> shown(setup, lock.code()) != null);
        tap(setup, lock.code());
        typeCode(setup, lock.setupCode());
        Host.runUntil(() -> setup.findViewById(R.id.ed_text_place) != null);
        Host.type((EditText) setup.findViewById(R.id.ed_text_place), "Cabin");
        Host.type((EditText) setup.findViewById(R.id.ed_text_lock), "Porch");
        tap(setup, setup.getString(R.string.save));
        // Waiting also for the latest dialog to stop showing keeps the Close tap below from
        // landing while a dialog still covers the screen.
        Host.runUntil(() -> shown(setup, setup.getString(R.string.close)) != null && !ShadowDialog.getLatestDialog().isShowing());
        tap(setup, setup.getString(R.string.close));                      // Wi-Fi skipped
        Host.runUntil(() -> shown(setup, setup.getString(R.string.close_door_manually)) != null);
        setup.findViewById(R.id.text_next).performClick();
        Host.runUntil(() -> shown(setup, setup.getString(R.string.open_door_manually)) != null);
        setup.findViewById(R.id.text_next).performClick();
        Host.runUntil(() -> shown(setup, setup.getString(R.string.done)) != null);
        assertTrue(shown(setup, setup.getString(R.string.wifi_setup)).isShown());   // offered again at the end
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // After pairing, slot 1 holds this phone's key, and both door positions are stored at the
        // lock.
        assertTrue(lock.hasKey(1) && lock.isCalibrated());
        tap(setup, setup.getString(R.string.done));
        LockListActivity home = Host.showNext(LockListActivity.class);
        Host.runUntil(() -> shown(home, "Cabin") != null);                 // the new place, with its lock
        // Index 0 is the only lock the server holds, because only one of the two locks in reach
        // was paired.
        JsonObject onServer = backend.state().getAsJsonArray("locks").get(0).getAsJsonObject();
        assertEquals("Porch", onServer.get("name").getAsString());
        assertEquals("open", onServer.get("status").getAsString());
    }

    /** A lock that has an owner already is not offered (the setup-mode warning); a code the new lock rejects registers nothing. */
    @Test
    public void lockNotInSetupModeWarnsAndRejectedCodeRegistersNothing() {
        // The lock is not put in reach in the same line, so that slot 1 is filled before the scan
        // can see it.
        StandInLock owned = new StandInLock("0D0D0001", 100);
        owned.addKey(1, new byte[32]);
        owned.putInReach();
        ProductSetupActivity setup = wizard();
        Host.runUntil(() -> dialogShows(setup.getString(R.string.device_not_in_setup_mode)));
        owned.leaveReach();                                              // or the search warns again
        // The new lock is put in reach before the dialog is dismissed, so the resumed search can
        // find it.
        StandInLock fresh = new StandInLock("0D0D0002", 100).putInReach();
        ShadowDialog.getLatestDialog().dismiss();                        // the search goes on
        // Adding one and wrapping at 100,000,000 always gives a different eight-digit code:
        // "12345678" becomes "12345679", and "99999999" wraps to "00000000".
        typeCode(setup, String.format("%08d", (Integer.parseInt(fresh.setupCode()) + 1) % 100_000_000));
        Host.runUntil(() -> dialogShows("Invalid code"));
        assertFalse(backend.requests().toString().contains("registerlock"));
        assertFalse(fresh.hasKey(1));
    }
}
