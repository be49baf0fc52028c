package com.sysania.fridaylock.lock;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Profile;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Lock jobs from the home screen, against the stand-in lock and backend. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private static final String PHONE = "+15550100001";
    private StandInBackend backend;
    private StandInLock lock;
    private LockSwitch lockSwitch;

    @Before
    public void signIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = Host.backend();
        backend.addUser(PHONE, "Ann", "Owner");
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs(PHONE));
        App.getSessionService().setLoggedIn();
        Profile p = new Profile();
        p.setVerified(true);
        App.getSessionService().setProfile(p);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The user's lock (key slot 1 holds this phone's key), in reach; the home screen shows it once a scan found it. */
    private void home(String code, int firmware) {
        lock = new StandInLock(code, firmware);
        backend.addLock(PHONE, code, lock.publicKey(), "Front", "Home");
        App.getCoreService();
        lock.addKey(1, CryptoManager.getInstance().getPublicKey());
        lock.putInReach();
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        Host.runUntil(() -> (lockSwitch = find(home.findViewById(android.R.id.content))) != null && lockSwitch.isEnabled());
    }

    private static LockSwitch find(View v) {
        if (v instanceof LockSwitch && v.getId() == View.NO_ID) return (LockSwitch) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            LockSwitch s = find(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    private String serverStatus() {
        JsonObject l = backend.state().getAsJsonArray("locks").get(0).getAsJsonObject();
        return l.get("status").getAsString();
    }

    @Test
    public void switchOnHomeOpensAndClosesTheLock() {
        home("0A0B0C01", 100);
        lockSwitch.performClick();
        Host.runUntil(() -> lock.isOpen() && serverStatus().equals("open"));
        Host.runUntil(() -> lockSwitch.isEnabled());
        assertTrue(lockSwitch.isChecked());
        lockSwitch.performClick();
        Host.runUntil(() -> !lock.isOpen() && serverStatus().equals("closed"));
        System.out.println(backend.requests());
    }

    @Test
    public void lockTurnedByHandShowsOnHome() {
        home("0A0B0C02", 100);
        lockSwitch.performClick();
        Host.runUntil(() -> lock.isOpen() && serverStatus().equals("open"));
        lock.turnKnob();
        Host.runUntil(() -> !lockSwitch.isChecked() && serverStatus().equals("closed"));
        System.out.println(backend.requests());
    }
}
