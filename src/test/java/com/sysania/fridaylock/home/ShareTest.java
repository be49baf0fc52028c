/*
 * Tests sharing a lock from the home screen, editing and removing a guest's access, and the
 * time-window picker, against a StandInBackend signed in with the owner's phone on the profile.
 * The static helpers from HomeTest drive the screens and wait on conditions. Results are read from
 * the backend's stored accesses, found by the guest's number, or from the result intent a screen
 * returns.
 */
package com.sysania.fridaylock.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.activities.*;
import com.sysania.fridaylock.views.widgets.CheckTextWrapper;
import com.sysania.fridaylock.views.widgets.ChipEditText;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;
import com.sysania.fridaylock.views.widgets.TwoLinesCheckText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static com.sysania.fridaylock.home.HomeTest.all;
import static com.sysania.fridaylock.home.HomeTest.app;
import static com.sysania.fridaylock.home.HomeTest.assertOpens;
import static com.sysania.fridaylock.home.HomeTest.pages;
import static com.sysania.fridaylock.home.HomeTest.showing;
import static com.sysania.fridaylock.home.HomeTest.start;
import static com.sysania.fridaylock.home.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a lock, a guest's access, the time window picker. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String GUEST = "+15550100002";
    private StandInBackend backend;

    @Before
    public void signIn() throws Exception {
        // The owner's own number goes on the profile so sharing is allowed;
        // sharingNeedsAPhoneOrEmailOnTheProfile clears it again.
        backend = HomeTest.signIn(HomeTest.OWNER);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static View addButton(LockListActivity home) {
        // Only the lock "Front" exists, so there is one page. The add control is the first child
        // of view_add on that page.
        View add = ((ViewGroup) pages(home, 1).getChildAt(0).findViewById(R.id.view_add)).getChildAt(0);
        Host.runUntil(add::isShown);
        return add;
    }

    private JsonObject guestAccess() {
        // A linear search over stored accesses by phone that returns null when the guest has none,
        // as after removal.
        for (JsonElement a : backend.state().getAsJsonArray("accesses")) {
            if (GUEST.equals(a.getAsJsonObject().get("phone").getAsString())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void ownerSharesTheLockWithATypedNumber() {
        LockListActivity home = start(LockListActivity.class);
        View add = addButton(home);
        add.performClick();
        // Without READ_CONTACTS the first click only explains; after the grant the same click
        // opens the contacts screen.
        Host.runUntil(() -> showing(home.getString(R.string.contacts_explanation)));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.performClick();
        ContactActivity contacts = Host.showNext(ContactActivity.class);
        ChipEditText chips = contacts.findViewById(R.id.chipsEditText);
        Host.runUntil(chips::isShown);
        Host.type(chips, "+15550000\n");   // a wrong number becomes a chip, which backspace removes
        // A full DOWN and UP of delete, so the chip view sees a complete key press.
        chips.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        chips.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(chips.getChips().isEmpty());
        chips.append(GUEST + "\n");   // typed, then Enter
        tap(contacts, R.string.invite);
        View screen = contacts.getWindow().getDecorView();
        // Pressing invite leads to a list of the owner's locks, which is awaited before choosing.
        Host.runUntil(() -> !all(screen, CheckTextWrapper.class).isEmpty());
        View lock = all(screen, CheckTextWrapper.class).get(0);
        View send = HomeTest.withText(screen, contacts.getString(R.string.send)).get(0);
        // The lock starts selected, so this click clears it and the next one selects it again;
        // send is enabled only with a lock chosen.
        lock.performClick();
        assertFalse(send.isEnabled());   // no lock chosen
        lock.performClick();
        assertTrue(send.isEnabled());
        all(screen, SwitchWrapper.class).get(1).findViewById(R.id.container).performClick();   // notify me
        send.performClick();
        Host.runUntil(contacts::isFinishing);
        // The backend stored the share as an unlimited guest key with notification on.
        assertEquals("guest", guestAccess().get("keyType").getAsString());
        assertEquals("unlimited", guestAccess().get("accessType").getAsString());
        assertEquals("yes", guestAccess().get("notify").getAsString());
    }

    @Test
    public void sharingNeedsAPhoneOrEmailOnTheProfile() {
        LockListActivity home = start(LockListActivity.class);
        View add = addButton(home);
        Host.runUntil(() -> App.getSessionService().getProfile().getEmails() != null);   // the server's copy arrived
        Profile p = App.getSessionService().getProfile();
        // The phone is cleared after the server's copy arrives, so that copy cannot put it back
        // before the click.
        p.setPhoneNumber("");
        App.getSessionService().setProfile(p);
        add.performClick();
        Host.runUntil(() -> showing(home.getString(R.string.complete_profile)));
        // The dialog's edit profile button leads to the profile screen.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.edit_profile));
        assertOpens(ProfileActivity.class);
    }

    @Test
    public void ownerSetsAGuestsRecurringAccessThenRemovesIt() {
        InvitationRequestModel invite = new InvitationRequestModel();
        invite.setCodes(Collections.singletonList("0A0B0C01"));
        invite.setContacts(Collections.singletonList(new Contact(GUEST, "Bob", "Guest")));
        invite.setKeyType("guest");
        invite.setAccessType("unlimited");
        // The invitation goes straight through the core service, not the UI, to set up an existing
        // guest.
        App.getCoreService().sendInvitation(invite);
        Host.runUntil(() -> guestAccess() != null);

        LockListActivity home = start(LockListActivity.class);
        RecyclerView people = pages(home, 1).getChildAt(0).findViewById(R.id.recycler_users);
        // Two people on the lock: the owner and the invited guest.
        Host.runUntil(() -> people.getChildCount() == 2);
        people.getChildAt(1).findViewById(R.id.img_avatar).performClick();
        Intent open = Host.nextActivity();
        // The intent from the avatar tap is kept and reused later to open the same guest again.
        PersonProfileActivity guest = start(PersonProfileActivity.class, open);
        tap(guest, R.string.recurring);
        ShadowActivity.IntentForResult picker = HomeTest.nextForResult(guest);
        // The recurring picker is started with request code 1002.
        assertEquals(1002, picker.requestCode);
        // The extras follow the picker's own result format, with days joined by "/".
        shadowOf(guest).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("recurring_days", "Mon/Tue").putExtra("recurring_start", "08:00").putExtra("recurring_end", "17:00"));
        // The second option turns checked once the picker's result is applied.
        Host.runUntil(all(guest.getWindow().getDecorView(), TwoLinesCheckText.class).get(1)::isChecked2);
        tap(guest, R.string.save);
        Host.runUntil(guest::isFinishing);
        assertEquals("recurring", guestAccess().get("accessType").getAsString());
        assertEquals("Mon/Tue", guestAccess().get("recurringDays").getAsString());

        PersonProfileActivity again = start(PersonProfileActivity.class, open);
        Host.runUntil(() -> !all(again.getWindow().getDecorView(), CheckTextWrapper.class).isEmpty());
        all(again.getWindow().getDecorView(), CheckTextWrapper.class).get(0).performClick();   // no lock left
        tap(again, R.string.save);
        Host.runUntil(again::isFinishing);
        // With no lock left, saving deletes the guest's access from the backend.
        assertNull(guestAccess());
    }

    @Test
    public void recurringPickerNeedsADayAndReturnsTheChosenDaysAndTimes() {
        // The picker opens with Wed selected and the times 09:30 to 18:00.
        Activity picker = start(TimePickerActivity.class, TimePickerActivity.createRecurringIntent(app(), "Wed", "09:30", "18:00"));
        View days = picker.getWindow().getDecorView();
        View confirm = HomeTest.withText(days, picker.getString(R.string.confirm)).get(0);
        // Wed is the only selected day, so tapping it leaves none and disables confirm.
        tap(days, "Wed");
        assertFalse(confirm.isEnabled());
        tap(days, "Mon");
        tap(days, "Fri");
        confirm.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // The chosen days come back joined in week order, Mon before Fri.
        assertEquals("Mon/Fri", result.getStringExtra("recurring_days"));
        // Untouched times come back exactly as they were passed in.
        assertEquals("09:30", result.getStringExtra("recurring_start"));
        assertEquals("18:00", result.getStringExtra("recurring_end"));
    }

    @Test
    public void restrictedPickerKeepsAWindowNextYearAndFlagsOneOfToday() throws Exception {
        // The two-digit year is next year's, so the window always lies in the future; for example,
        // a year ending in 24 gives the suffix 25.
        String day = "03/02/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 1);
        // Both times are parsed with the picker's display format and passed in ISO form, the
        // format the restricted intent takes.
        Activity picker = start(TimePickerActivity.class, TimePickerActivity.createRestrictedIntent(app(),
                TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(day + " 10:00")),
                TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(day + " 12:15"))));
        tap(picker, R.string.done);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(day + " 10:00", result.getStringExtra("restricted_start"));
        assertEquals(day + " 12:15", result.getStringExtra("restricted_end"));
        // A default of true means a missing extra would fail here as well, so the picker must
        // actively report false.
        assertFalse(result.getBooleanExtra("restricted_today", true));

        // A base intent carries no window, so the picker falls back to today.
        Activity today = start(TimePickerActivity.class, TimePickerActivity.createBaseIntent(app()));
        tap(today, R.string.done);
        Intent now = shadowOf(today).getResultIntent();
        assertTrue(now.getBooleanExtra("restricted_today", false));
        // Only the date part before the space is compared, so the time the picker chose does not
        // matter.
        assertEquals(TimeOptions.shortDateFormat.format(new Date()), now.getStringExtra("restricted_start").split(" ")[0]);
    }
}
