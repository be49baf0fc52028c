/*
 * Tests the lock settings screen and the screens it opens for a signed-in PHONE, and supplies the
 * view helpers that AddLockTest imports. settingsOf loads the places from the backend, opens the
 * settings hub and taps the lock's row. shown, tap and dialogShows find views by their displayed
 * text in an activity or a dialog window. Tests that talk to a lock use lockInReach so that the
 * server and the StandInLock share keys, and usedBefore where the app must have connected once
 * already. Screens opened for a result are built on their own; their result is then handed back
 * with receiveResult and the main looper is idled.
 */
package com.sysania.fridaylock.setup;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockSettingsBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.BasicLockCommand;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.views.activities.AssistLockSettingsActivity;
import com.sysania.fridaylock.views.activities.LockNameSettingsActivity;
import com.sysania.fridaylock.views.activities.LockSettingsActivity;
import com.sysania.fridaylock.views.activities.RecalibrateLockActivity;
import com.sysania.fridaylock.views.activities.SettingsActivity;
import com.sysania.fridaylock.views.activities.TimeZoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock settings screen and the screens it opens, against the stand-in backend and lock. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    /**
     * Package-visible so that AddLockTest signs in as the same phone; addLock below files each
     * lock under it.
     */
    static final String PHONE = "+15550100009";
    private StandInBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Host.signedIn(PHONE);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The places as the app loads them from the server; the settings hub, then the row of this lock. */
    static LockSettingsActivity settingsOf(String name) {
        // requestPlaces starts the load, and the wait ends once the session holds a place, so the
        // hub built next already has the lock's row to tap.
        App.getCoreService().requestPlaces(new PlacesResponse(), false);
        Host.runUntil(() -> !App.getSessionService().getPlaces().isEmpty());
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(hub, name);
        // The tap starts LockSettingsActivity, and Host.showNext returns that started screen.
        return Host.showNext(LockSettingsActivity.class);
    }

    static View shown(Activity screen, String text) {
        return shown(screen.getWindow(), text);
    }

    /**
     * findViewsWithText matches case-insensitively on any text that contains the string, and this
     * returns the first match in tree order, or null when there is none. For example,
     * shown(screen, "front") also finds a view showing "Front door".
     */
    static View shown(Window window, String text) {
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the view showing this text, or the nearest parent that takes clicks. */
    static void tap(Activity screen, String text) {
        // The text must be shown, or view is null and the test fails here; starting from a label
        // that has no listener, the loop climbs to the row that handles the click.
        View view = shown(screen, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and a null or dismissed one counts as not showing, so
        // this stays false until a dialog opens.
        return dialog != null && dialog.isShowing() && shown(dialog.getWindow(), text) != null;
    }

    /** The owner's lock at the door: the server holds its key, the lock holds this phone's key in slot 1. */
    private StandInLock lockInReach(String code) {
        StandInLock lock = new StandInLock(code, 100);
        // The server gets the lock's public key and files it as "Front" in place "Home", the names
        // that settingsOf and the tests tap.
        backend.addLock(PHONE, code, lock.publicKey(), "Front", "Home");
        App.getCoreService();
        lock.addKey(1, CryptoManager.getInstance().getPublicKey());
        return lock.putInReach();
    }

    /** The app has spoken to the lock before (it keeps the lock's key and versions), by the app's connect-only command. */
    private static void usedBefore(String code) {
        App.getCoreService().requestPlaces(new PlacesResponse(), false);
        // The command needs the lock's entry from the loaded places, so this wait must come first;
        // findLockByCode returns null until then.
        Host.runUntil(() -> AppUtils.findLockByCode(code) != null);
        new BasicLockCommand(AppUtils.findLockByCode(code), null).execute(false);
        // The connection counts as done once the core service's device map has an entry under this
        // code.
        Host.runUntil(() -> App.getCoreService().getDevices().containsKey(code));
    }

    private JsonObject serverLock() {
        // Each test adds a single lock, so index 0 is the lock under test.
        return backend.state().getAsJsonArray("locks").get(0).getAsJsonObject();
    }

    /** "Delete lock" asks first, deletes the lock on the server, reloads the places and closes; the only lock
     *  deleted leaves an account without locks, and the settings list is empty. */
    @Test
    public void deleteLockRemovesItOnServerAndFromPlaces() {
        backend.addLock(PHONE, "0B0B0001", "key-1", "Front", "Home");
        LockSettingsActivity settings = settingsOf("Front");
        tap(settings, settings.getString(R.string.delete_lock));
        Host.runUntil(() -> dialogShows(settings.getString(R.string.are_you_sure)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.runUntil(settings::isFinishing);
        assertEquals(0, backend.state().getAsJsonArray("locks").size());
        assertNull(AppUtils.findLockByCode("0B0B0001"));
        // A freshly built hub has no "Front" row, because the reloaded places no longer hold the
        // lock.
        assertNull(shown(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "Front"));
    }

    /** The lock-name row opens the rename screen; saving renames on the server and the settings show it. */
    @Test
    public void renameFromSettingsSavesOnServerAndShowsTheNewName() {
        backend.addLock(PHONE, "0B0B0002", "key-2", "Front", "Home");
        LockSettingsActivity settings = settingsOf("Front");
        tap(settings, "Front");
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        // The request code is kept so that receiveResult below answers the same request.
        assertEquals(1001, opened.requestCode);
        LockNameSettingsActivity rename = Host.showNext(LockNameSettingsActivity.class);
        Host.type((TextView) shown(rename, "Front"), "Back door");
        tap(rename, rename.getString(R.string.save));
        Host.runUntil(rename::isFinishing);
        assertEquals("Back door", serverLock().get("name").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The rename screen was built on its own, so its result reaches the settings screen only
        // through receiveResult; idling the main looper then runs the resulting updates before the
        // check.
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(settings, "Back door").isShown());
    }

    /** A blank name is refused on the rename screen: it stays open and nothing is sent. */
    @Test
    public void blankNameIsRefused() {
        backend.addLock(PHONE, "0B0B0004", "key-4", "Front", "Home");
        tap(settingsOf("Front"), "Home");
        LockNameSettingsActivity rename = Host.showNext(LockNameSettingsActivity.class);
        // A single space, so the refusal covers names that are only whitespace, not just empty
        // ones.
        Host.type((TextView) shown(rename, "Home"), " ");
        tap(rename, rename.getString(R.string.save));
        Host.runUntil(() -> dialogShows(rename.getString(R.string.error_empty_fields)));
        assertFalse(rename.isFinishing());
        assertFalse(backend.requests().toString().contains("PUT"));
    }

    /** With Bluetooth off the rows that talk to the lock only say so. */
    @Test
    public void withBluetoothOffLockRowsOnlySaySo() {
        backend.addLock(PHONE, "0B0B0005", "key-5", "Front", "Home");
        LockSettingsActivity settings = settingsOf("Front");
        // Bluetooth goes off only after the screen is open, so only the two taps meet it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(settings, settings.getString(R.string.lock_info));
        tap(settings, settings.getString(R.string.recalibrate));
        // There is one toast per tap; only the latest is read, and no screen was started.
        Host.runUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(settings.getString(R.string.bt_turned_off), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /** The time-zone row opens the zone list; the picked zone is saved on the server and shown in the settings. */
    @Test
    public void timeZonePickedInTheListIsSavedAndReturned() {
        backend.addLock(PHONE, "0B0B0003", "key-3", "Front", "Home");
        LockSettingsActivity settings = settingsOf("Front");
        tap(settings, settings.getString(R.string.time_zone));
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1002, opened.requestCode);
        TimeZoneActivity zones = Host.showNext(TimeZoneActivity.class);
        RecyclerView list = zones.findViewById(R.id.list);
        // More than two rows means row 1 exists and is laid out before it is clicked.
        Host.runUntil(() -> list.getChildCount() > 2);
        list.getChildAt(1).performClick();
        tap(zones, zones.getString(R.string.save));
        Host.runUntil(zones::isFinishing);
        // The zone is read from the result rather than fixed in the test, so the test holds
        // whatever order the list has.
        String picked = shadowOf(zones).getResultIntent().getStringExtra("extra_timezone");
        assertEquals(picked, serverLock().get("timezone").getAsString());
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(settings, picked).isShown());
    }

    /** Recalibrating stores the closed, then the open position at the lock; then the lock opens and the screen closes. */
    @Test
    public void recalibrateStoresBothPositionsAndOpensTheLock() {
        StandInLock lock = lockInReach("0C0C0022");
        // Clearing the stored positions first means isCalibrated below can only pass if this flow
        // wrote them.
        lock.forgetCalibration();
        LockSettingsActivity settings = settingsOf("Front");
        tap(settings, settings.getString(R.string.recalibrate));
        RecalibrateLockActivity recalibrate = Host.showNext(RecalibrateLockActivity.class);
        recalibrate.findViewById(R.id.text_next).performClick();            // the door is closed
        Host.runUntil(() -> shown(recalibrate, recalibrate.getString(R.string.open_door_manually)) != null);
        recalibrate.findViewById(R.id.text_next).performClick();            // the door is open
        Host.runUntil(recalibrate::isFinishing);
        assertTrue(lock.isCalibrated() && lock.isOpen());
        // The status reaches the server after the screen has closed, so the test waits for it.
        Host.runUntil(() -> serverLock().get("status").getAsString().equals("open"));
    }

    /** Once the app knows the lock's firmware, the auto-lock screen writes enabled and the threshold. */
    @Test
    public void autoLockSwitchAndThresholdAreWrittenToTheLock() {
        StandInLock lock = lockInReach("0C0C0018");
        // The auto-lock screen relies on what usedBefore leaves in the app: the lock's key and
        // versions.
        usedBefore("0C0C0018");
        LockSettingsActivity settings = settingsOf("Front");
        tap(settings, settings.getString(R.string.lock_info));               // connects: debug info over BLE
        Host.runUntil(() -> dialogShows(settings.getString(R.string.lock_info)));
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, settings.getString(R.string.auto_lock));
        AssistLockSettingsActivity assist = Host.showNext(AssistLockSettingsActivity.class);
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // the lock's config is read
        tap(assist, assist.getString(R.string.auto_lock));
        // setting(1) is null until it is written; a first byte of 1 is taken as enabled.
        Host.runUntil(() -> lock.setting(1) != null && lock.setting(1)[0] == 1);
        // The seek bar is reached through the data binding of the content view's first child.
        SeekBar threshold = ((LockSettingsBinding) DataBindingUtil.getBinding(
                ((ViewGroup) assist.findViewById(android.R.id.content)).getChildAt(0))).seekBar;
        Host.runUntil(threshold::isEnabled);
        threshold.setProgress(30);
        Host.runUntil(() -> shown(assist, assist.getString(R.string.save)) != null);
        tap(assist, assist.getString(R.string.save));
        // The expected byte falls as the bar rises: progress 30 gives (98 - 30) + 1 = 69, and
        // progress 0 would give 99.
        Host.runUntil(() -> lock.setting(8)[0] == (98 - 30) + 1);
    }
}
