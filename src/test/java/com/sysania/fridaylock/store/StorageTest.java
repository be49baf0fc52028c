package com.sysania.fridaylock.store;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.SettingsActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The storage rules the jobs rest on (sign-in flag and logout, places cache, per-lock settings) and a screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static final String PHONE = "+15550001111";
    private StandInBackend backend;
    private SettingsStorage store;

    @Before
    public void signIn() throws Exception {
        backend = Host.backend();
        backend.addUser(PHONE, "Ann", "Lee");
        backend.addLock(PHONE, "C0DE01", "key-1", "Front door", "Home");
        backend.addLock(PHONE, "C0DE02", "key-2", "Back door", "Home");
        store = App.getSessionService();
        store.setHeaderToken("Bearer " + backend.loginAs(PHONE));
        store.setLoggedIn();
        // the places the server gives are written to the cache
        App.getCoreService().requestPlaces(new PlacesResponse(), true);
        Host.runUntil(() -> store.getPlaces().size() == 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Lock settings are kept per lock code, and the geofence rule reads them with the cached places (Gson, Place
     * with its Lock list): auto-unlock set for one lock leaves the other's as it was.
     */
    @Test
    public void autoUnlockIsKeptPerLockCode() {
        store.setGeofencePoints(new ArrayList<>(Arrays.asList(new GeoLockModel("C0DE01"), new GeoLockModel("C0DE02"), new GeoLockModel("GONE99"))));
        AppUtils.setAutoUnlock("C0DE02", true);
        ArrayList<GeoLockModel> auto = AppUtils.getGeoLocks(true);
        assertEquals(1, auto.size());
        assertEquals("C0DE02", auto.get(0).getCode());
        assertFalse(store.getLockSettings("C0DE01").isAutoUnlock());
        // a lock no longer in the cached places is not auto-unlocked even with its flag set
        AppUtils.setAutoUnlock("GONE99", true);
        assertEquals(1, AppUtils.getGeoLocks(true).size());
    }

    /** Logout from Settings: the confirm dialog shows, confirming closes it, revokes the token and clears the stored session. */
    @Test
    public void logoutFromSettingsClearsSignIn() {
        Profile verified = new Profile();
        verified.setVerified(true);
        store.setProfile(verified);
        AppUtils.setAutoUnlock("C0DE01", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        find(settings.findViewById(android.R.id.content), settings.getString(R.string.confirm_logout_title)).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(settings.isFinishing());
        Host.runUntil(() -> !store.isLoggedIn() && backend.requests().contains("POST /oauth2/revoke_token/ 200"));
        assertTrue(store.getPlaces().isEmpty());
        assertEquals("", store.getHeaderToken());
        assertFalse(store.getLockSettings("C0DE01").isAutoUnlock());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
