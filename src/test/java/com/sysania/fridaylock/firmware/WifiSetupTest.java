/*
 * Drives the lock's Wi-Fi setup screen under Robolectric against a StandInLock that offers two
 * networks to scan and keeps its Wi-Fi values as numbered settings. Each test calls open to build
 * the lock, optionally preload settings 3 and 4 with a zero-padded network name and password, and
 * launch WifiSetupActivity through Host. chooseNetwork then switches Wi-Fi on, taps the first scan
 * row and submits a password. All waiting goes through run, which advances the main looper in 150
 * ms steps until a condition holds, so the lock's timed retries can pass. After each test, stop
 * cancels the core service's pending work.
 */
package com.sysania.fridaylock.firmware;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.views.activities.WifiSetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lock's Wi-Fi from its setup screen: status, network name, scan, the chosen network's password, off. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * Rebuilt by every open call, so each test gets a fresh lock; tests read its settings back to
     * see what the screen wrote.
     */
    private StandInLock lock;
    private WifiSetupActivity screen;

    /**
     * Cancels work still queued on the shared core service, so lock calls left over from one test
     * cannot run during the next.
     */
    @After
    public void stop() {
        App.getCoreService().cancelPending();
    }

    /** The lock, with this phone's key in slot 1, in reach; the app's model of it, as the screens get it. */
    static Lock lockInReach(StandInLock lock) {
        // The returned service is discarded; only the call matters here, and it comes before the
        // key is added and the lock is put in reach.
        App.getCoreService();
        // Slot 1 must match setKeyId(1) below, so the key the app's model names is the one the
        // lock holds.
        lock.addKey(1, CryptoManager.getInstance().getPublicKey());
        lock.putInReach();
        Lock item = new Lock();
        // The model takes its code from the lock itself, so the screen addresses exactly the lock
        // that was put in reach.
        item.setCode(lock.code());
        item.setKeyId(1);
        item.setName("Front");
        return item;
    }

    private void open(String ssid, String password) {
        lock = new StandInLock("0A0B0D01", 100);
        // Home at -50 is stronger than Cafe at -70, which is why chooseNetwork can take the first
        // scan row as Home.
        lock.addNetwork("Home", "secret12", -50);
        lock.addNetwork("Cafe", "coffee99", -70);
        // With a null ssid the lock starts with no network, so setting 3 stays null until the
        // screen writes it. password must be non-null whenever ssid is.
        if (ssid != null) {
            // The name is padded with zero bytes to 32 and the password to 64. For example, "Cafe"
            // becomes 4 letters followed by 28 zeros, and text() strips the zeros off again.
            lock.setSetting(3, Arrays.copyOf(ssid.getBytes(), 32));
            lock.setSetting(4, Arrays.copyOf(password.getBytes(), 64));
        }
        // The setup screen is launched from a plain Activity that has gone through setup;
        // Host.showNext then hands back the WifiSetupActivity that start asked for.
        WifiSetupActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), lockInReach(lock));
        screen = Host.showNext(WifiSetupActivity.class);
    }

    /** Wi-Fi off: the switch turns it on, the scan lists the networks, a tap and the password join one. */
    @Test
    public void lockJoinsTheChosenNetwork() {
        open(null, null);
        chooseNetwork("secret12");
        // Finishing signals that the lock accepted the network, so the toast and the stored name
        // are only checked after it.
        run(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.configuration_applied), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", text(lock.setting(3)));
    }

    /** A lock on a network shows its name (read from the lock) with the switch on; switching off clears it on the lock. */
    @Test
    public void lockOnANetworkShowsItsNameAndSwitchingOffClearsIt() {
        open("Cafe", "coffee99");
        TextView apName = screen.findViewById(R.id.text_ap_name);
        SwitchButton wifi = screen.findViewById(R.id.sw_wifi);
        // Name, switch state and no dialog are awaited together, so the click below cannot land
        // while a loading dialog is still up.
        run(() -> apName.getText().toString().equals("Cafe") && wifi.isChecked() && !dialogShowing());
        wifi.performClick();
        run(() -> apName.getText().length() == 0 && !dialogShowing());
        // Switching off writes an empty name, so after the padding is stripped the result is ""
        // and not null.
        assertEquals("", text(lock.setting(3)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_bt_only).getVisibility());
    }

    /** An empty password is refused on the phone; a wrong one ends, after the lock's retries, in its status text. */
    @Test
    public void wrongPasswordShowsTheLocksWifiStatus() {
        open(null, null);
        chooseNetwork("");
        // shownError blocks until some dialog has text. setting(3) still being null shows that
        // nothing reached the lock.
        assertEquals(screen.getString(R.string.empty_password), shownError());
        assertNull(lock.setting(3));
        // Closes the refusal so the password field can be typed into again and the next dialog
        // read is the lock's status.
        ShadowDialog.getLatestDialog().dismiss();
        Host.type((EditText) screen.findViewById(R.id.ed_text_wifi_password), "guess");
        click(R.string.connect);
        // The lock spaces its retries in time, so run has to keep advancing the looper until the
        // status text shows; the screen stays open afterward.
        run(() -> "Authentication failed".equals(dialogText()));
        assertFalse(screen.isFinishing());
    }

    private void chooseNetwork(String password) {
        // Waits out any dialog from loading the lock's current state before the switch is touched.
        run(() -> !dialogShowing());
        ((SwitchButton) screen.findViewById(R.id.sw_wifi)).performClick();
        RecyclerView list = screen.findViewById(R.id.rv_wifi_scan);
        // Two rows match the two networks added in open, and no dialog means the scan has
        // finished.
        run(() -> list.getChildCount() == 2 && !dialogShowing());
        View row = list.getChildAt(0);   // strongest first: Home
        // getX and getY are relative to the list, which is the coordinate space dispatchTouchEvent
        // on the list expects, so this is the row's centre.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real DOWN/UP pair, 50 ms apart, goes through the list's own touch handling, which is
        // what selects the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The password field only exists after the row tap, so its appearance is the signal to
        // continue.
        run(() -> screen.findViewById(R.id.ed_text_wifi_password) != null);
        Host.type((EditText) screen.findViewById(R.id.ed_text_wifi_password), password);
        click(R.string.connect);
    }

    /** Lets the clock run four times as fast as Host.runUntil does (the lock's Wi-Fi retries are 3.5 s apart). */
    static void run(BooleanSupplier done) {
        // The looper moves before every check, so even a condition that is true at once costs one
        // 150 ms step.
        Host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return done.getAsBoolean();
        });
    }

    static boolean dialogShowing() {
        // getLatestDialog is null until some dialog has been shown, hence the null check.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static String shownError() {
        // Waits for non-empty text, then reads it again. If the dialog closes in between, the
        // result is "".
        run(() -> !dialogText().isEmpty());
        return dialogText();
    }

    /** The text of the latest dialog, if it is showing. */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Anything other than a showing MaterialDialog with a content view yields "", so callers
        // can compare with equals without null checks.
        return dialogShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getContentView() != null
                ? ((MaterialDialog) d).getContentView().getText().toString() : "";
    }

    private void click(int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches on case-insensitive containment. The last match in tree order
        // is clicked, and an IndexOutOfBoundsException follows if nothing matches.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    private static String text(byte[] setting) {
        // The bytes are decoded with the platform charset and every NUL character is removed. A
        // null setting throws a NullPointerException here.
        return new String(setting).replace("\0", "");
    }
}
