/*
 * Drives lock jobs through the app's own screens, presenters and commands under Robolectric, with
 * a StandInLock in reach and a StandInBackend that keeps each lock's status. Every test first
 * signs in a verified profile. It then registers a lock on the backend with the phone's public key
 * in slot 1. After that it either opens LockListActivity and waits for its LockSwitch to be found
 * and enabled, or calls a presenter or command directly. Each wait goes through Host.runUntil with
 * a condition, so assertions follow the app's asynchronous scan, connect and server round trips.
 * After each test, pending core work is cancelled before the backend stops.
 */
package com.sysania.fridaylock.lock;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.RefreshCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.contracts.DeviceListCallbacks;
import com.sysania.fridaylock.presenters2.DeviceScanPresenter;
import com.sysania.fridaylock.views.activities.AssistLockSettingsActivity;
import com.sysania.fridaylock.views.activities.BatteryInfoActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.widgets.LockSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Lock jobs from the screens that start them, against the stand-in lock and backend. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Every lock that lock() registers on the backend belongs to this number.
     */
    private static final String PHONE = "+15550100001";
    /**
     * Set in signIn; stop() halts it after each test.
     */
    private StandInBackend backend;
    /**
     * Replaced on each lock() call; the helpers below always act on the latest one.
     */
    private StandInLock lock;
    /**
     * Assigned inside the wait in home(), so it is only valid after home() has returned.
     */
    private LockSwitch lockSwitch;

    @Before
    public void signIn() throws Exception {
        // Host.signedIn returns a backend on which this phone is already signed in; the profile
        // below is stored in the session service with its verified flag set.
        backend = Host.signedIn(PHONE);
        Profile profile = new Profile();
        profile.setVerified(true);
        App.getSessionService().setProfile(profile);
    }

    @After
    public void stop() {
        // Queued core work is cancelled before the backend goes away, so no job from this test is
        // left running against a stopped server.
        App.getCoreService().cancelPending();
        backend.stop();
    }

    /** The user's lock, with this phone's key in slot 1, in reach; returns it as the app's model has it. */
    private Lock lock(String code, int firmware) {
        // The lock and the backend share one public key: the backend entry below is given
        // lock.publicKey().
        lock = new StandInLock(code, firmware);
        backend.addLock(PHONE, code, lock.publicKey(), "Front", "Home");
        App.getCoreService();
        // Slot 1 matches setKeyId(1) on the model returned below, so commands built from that
        // model use the key the lock holds.
        lock.addKey(1, CryptoManager.getInstance().getPublicKey());
        lock.putInReach();
        // The model carries only the code and key id, not the backend's id, name or place.
        Lock item = new Lock();
        item.setCode(code);
        item.setKeyId(1);
        return item;
    }

    /** Home shows the lock once a scan has found it. */
    private void home() {
        // setup() takes the activity through create, start and resume, so its scan begins here.
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        // The condition assigns lockSwitch on every check, so when the wait ends the field holds a
        // switch that has been found and is enabled.
        Host.runUntil(() -> (lockSwitch = find(home.findViewById(android.R.id.content))) != null && lockSwitch.isEnabled());
    }

    private void home(String code, int firmware) {
        lock(code, firmware);
        home();
    }

    /**
     * Shorthand for the lock-switch search below.
     */
    private static LockSwitch find(View v) {
        return find(v, LockSwitch.class);
    }

    /** The first view of this type (a lock switch: the one without an id, on a lock's page). */
    public static <T extends View> T find(View v, Class<T> type) {
        // The search is depth-first, and the current view is tested before its children. A
        // LockSwitch only matches when it has no id, which skips switches that carry an id. Any
        // other type matches on type alone.
        if (type.isInstance(v) && (type != LockSwitch.class || v.getId() == View.NO_ID)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        // Null means no match anywhere in the tree; the wait in home() keeps checking until a
        // match appears.
        return null;
    }

    private String serverStatus() {
        // Reads the first entry of the backend's locks array; each test registers exactly one
        // lock.
        return backend.state().getAsJsonArray("locks").get(0).getAsJsonObject().get("status").getAsString();
    }

    private void toggle(boolean open) {
        lockSwitch.performClick();
        // The wait needs the lock, the server and the switch to agree, and the switch to be
        // enabled again, so the next toggle starts only after this job has finished.
        Host.runUntil(() -> lock.isOpen() == open && serverStatus().equals(open ? "open" : "closed") && lockSwitch.isEnabled());
    }

    private String shownError() {
        // Waits until the latest dialog is a MaterialDialog, then returns its content text; a
        // plain Dialog would not end the wait.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Home scan: the switch, enabled once the scan found the lock, opens and closes it; the server gets each state. */
    @Test
    public void switchOnHomeOpensAndClosesTheLock() {
        home("0A0B0C01", 100);
        // The open step comes first, and the close step in the next toggle then starts from the
        // open state.
        toggle(true);
        assertTrue(lockSwitch.isChecked());
        toggle(false);
    }

    /** Virtual lock: the switch only sets the status, on the lock and the server (PUT); no Bluetooth, though a lock is in reach. */
    @Test
    public void switchOnVirtualLockChangesOnlyItsStatus() {
        lock("0A0B0C0C", 100);
        // The lock is marked virtual before home opens, so home loads it already flagged even
        // though a StandInLock is in reach.
        backend.setVirtual("0A0B0C0C");
        home();
        lockSwitch.performClick();
        Host.runUntil(() -> serverStatus().equals("open") && lockSwitch.isEnabled());
        assertEquals("open", lockSwitch.getLock().getStatus());
        // The physical lock stays closed and no device is connected, which shows that the click
        // only changed the status.
        assertFalse(lock.isOpen());
        assertNull(ConnectionManager.getInstance().getConnectedDevice());
    }

    /** A changed FSN in the advertisement makes home ask the lock's state (38 -> 39), show it and report it. */
    @Test
    public void lockTurnedByHandShowsOnHome() {
        home("0A0B0C02", 100);
        toggle(true);
        // The state changes on the lock itself and not through the app; the wait passes once the
        // switch is unchecked and the server reads closed.
        lock.turnKnob();
        Host.runUntil(() -> !lockSwitch.isChecked() && serverStatus().equals("closed"));
    }

    /** A lock out of reach: three connection attempts, then the error. */
    @Test
    public void lockOutOfReachShowsUnableToConnect() {
        home("0A0B0C03", 100);
        toggle(true);
        // The lock is opened first, so the later check that it is still open shows the failed
        // click did nothing.
        lock.leaveReach();
        // The next click must make a new connection instead of reusing the link that was open.
        Host.runUntil(() -> !ConnectionManager.getInstance().isConnected());   // the link has dropped
        lockSwitch.performClick();
        assertEquals(App.getInstance().getString(R.string.unable_to_connect), shownError());
        assertTrue(lock.isOpen());
    }

    /** A command for a lock the scan doesn't find fails once, to its caller: the check of the idle link that follows,
     *  when the queue runs empty, no longer reaches the finished command (which resumed the queue, and so on). */
    @Test
    public void commandForALockNotFoundFailsOnce() {
        Lock item = lock("0A0B0C0D", 100);
        lock.leaveReach();
        List<String> errors = new CopyOnWriteArrayList<>();
        // The callback is passed through wrapCallback and collects every error, so a repeated
        // failure would show up as a second entry.
        App.getCoreService().execute(new RefreshCommand(item, App.getCoreService().wrapCallback(new ConnectionCallback() {
            public void onComplete(DeviceModel device) { }
            public void onError(String error) { errors.add(error); }
        })));
        Host.runUntil(() -> !errors.isEmpty());
        // The condition already holds, so this wait only gives any further queued callback a
        // chance to run before the count is checked.
        Host.runUntil(() -> true);
        assertEquals("Unable to find any device", errors.get(0));
        assertEquals(1, errors.size());
    }

    /** A failure status from the lock is shown with its text. */
    @Test
    public void lockRefusalShowsItsStatusText() {
        home("0A0B0C04", 100);
        // The lock then refuses the move; the server status stays closed, as the last assertion
        // shows.
        lock.forgetCalibration();
        lockSwitch.performClick();
        assertEquals("Lock not calibrated", shownError());
        assertEquals("closed", serverStatus());
    }

    /** Status 4 (message expired, old firmware checks the time): the app asks the lock's clock (131 -> 132) and sends again. */
    @Test
    public void expiredMessageIsSentAgainWithTheLocksTime() {
        // This test uses firmware 90, while the others use 100.
        home("0A0B0C05", 90);
        toggle(true);
        // After the clock moves, the next toggle only finishes once the app has resent the message
        // with the lock's time.
        lock.moveClock(600);
        toggle(false);
    }

    /** What the server holds for the lock (a guest's key) reaches it when home finds it (GET /locksmessages/), and
     *  so does the time the lock then asks for: one message a fetch, until none waits. */
    @Test
    public void serverMessagesReachTheLockWhenHomeFindsIt() {
        lock("0A0B0C06", 100);
        // The lock starts with a clock the wait below does not accept as valid; it passes only
        // after the app has set it.
        lock.moveClock(Integer.MIN_VALUE / 2);
        // The guest's key goes into slot 2, the slot the wait below checks with hasKey(2).
        assertEquals(2, backend.addGuest("0A0B0C06", "+15550100002", Base64.encodeToString(new byte[32], Base64.NO_WRAP)));
        home();
        Host.runUntil(() -> lock.hasKey(2) && lock.isTimeValid());
    }

    /** A lock without time asks the server through the app (POST, "apiserver", GET 300 ms later); 131 -> 132 until it has one. */
    @Test
    public void lockClockIsSetThroughTheServerRelay() {
        lock("0A0B0C07", 100);
        lock.moveClock(Integer.MIN_VALUE / 2);
        home();
        Host.runUntil(lock::isTimeValid);
        int requests = Collections.frequency(backend.postedEnvelopes(lock.publicKey()), "AACC");   // 00 00 82
        assertTrue(requests == 1 || requests == 2);   // 131 every 1.5 s, not at each 132
    }

    /** A lock low on battery (its advertisement's flag) refuses to move; its switch on home opens the battery info. */
    @Test
    public void lowBatteryLockOpensBatteryInfoFromItsSwitch() {
        lock("0A0B0C09", 100);
        // Five is the battery level the advertisement reports.
        lock.setBattery(5);
        home();
        lockSwitch.performClick();
        // The click starts BatteryInfoActivity, and Host.showNext brings it up; its pager must
        // then fill to two pages.
        ViewPager pages = Host.showNext(BatteryInfoActivity.class).findViewById(R.id.view_pager);
        Host.runUntil(() -> pages.getChildCount() == 2);
        assertFalse(lock.isOpen());
    }

    /** The auto-lock screen reads the lock's setting (36 with flag 1 -> 37) and shows it. */
    @Test
    public void autoLockScreenShowsTheLocksSetting() {
        // The lock model from lock() travels in the extraLock extra; the lock's setting is changed
        // after that but before the activity is built.
        Intent start = new Intent(App.getInstance(), AssistLockSettingsActivity.class).putExtra("extraLock", lock("0A0B0C08", 100));
        lock.setSetting(1, (byte) 1);
        SwitchButton autoLock = find(Robolectric.buildActivity(AssistLockSettingsActivity.class, start).setup().get()
                .findViewById(android.R.id.content), SwitchButton.class);
        // The search returns the first SwitchButton on the screen, and its checked state must come
        // from the lock.
        Host.runUntil(autoLock::isChecked);
    }

    /** Setup: the one-shot scan reports the lock that allows setup (no key yet), not the user's lock. */
    @Test
    public void setupScanFindsOnlyALockThatAllowsSetup() {
        lock("0A0B0C0A", 100);
        // This second lock gets no key from the phone and is never registered on the backend, so
        // it is the only one the setup scan should report.
        new StandInLock("0A0B0C0B", 100).putInReach();
        List<DeviceModel> found = new ArrayList<>();
        DeviceScanPresenter.create(new DeviceListCallbacks() {
            public void onNoDevices() { }
            public void onDeviceFound(DeviceModel device) { found.add(device); }
            public void onDevicesFound(ArrayList<DeviceModel> list) { found.addAll(list); }
        }).resume();
        Host.runUntil(() -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("0A0B0C0B", found.get(0).getManufactureData());
    }
}
