/*
 * Drives the app's sign-in screens end to end under Robolectric: each test builds an activity,
 * works its data-binding views through Host helpers, and checks the next started activity, the
 * alerts shown, the backend's recorded state and the session service. setUp takes a backend from
 * Host before each test and tearDown stops it after. The private helpers carry the shared steps:
 * welcome reaches the signed-out start screen with a header token, typePhone and pickGermany fill
 * the Login phone form, nextDialog waits for the following alert, and invite posts an invitation
 * as the owner over HTTP.
 */
package com.sysania.fridaylock.signin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.InviteCodeBinding;
import com.sysania.fridaylock.binding.LogoInputBinding;
import com.sysania.fridaylock.binding.NameEntryBinding;
import com.sysania.fridaylock.binding.PhoneNumberBinding;
import com.sysania.fridaylock.binding.WelcomeEnterCodeBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.lock.LockTest;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.views.activities.EnterCodeActivity;
import com.sysania.fridaylock.views.activities.EnterPinCodeActivity;
import com.sysania.fridaylock.views.activities.LinkRedirectActivity;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.LoginActivity;
import com.sysania.fridaylock.views.activities.ProductSetupActivity;
import com.sysania.fridaylock.views.activities.SignUpActivity;
import com.sysania.fridaylock.views.activities.SplashActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;
import com.sysania.fridaylock.views.widgets.LockSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in screens: each job from its first screen against the stand-in backend, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * PHONE is the number typePhone produces (+49 picked, then 15123456789), so lastCode(PHONE)
     * finds the one-time code sent to it; OWNER owns every lock the tests add and sends the
     * invitations.
     */
    private static final String PHONE = "+4915123456789", OWNER = "+15550000001";
    private StandInBackend backend;

    @Before
    public void setUp() throws IOException {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The root layout is the first child of the content frame; the generic return lets each caller
     * assign the binding class it expects, and a wrong class fails with ClassCastException at that
     * assignment.
     */
    private static <T extends ViewDataBinding> T binding(Activity activity) {
        return DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Clicks the view whose content description is this string. */
    private static void click(Activity activity, int description) {
        ArrayList<View> found = new ArrayList<>();
        // The description is the text of the string resource; the first match is clicked, and with
        // no match get(0) throws IndexOutOfBoundsException, failing the test.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Waits for an alert (not a progress dialog) other than the given one, and returns it. */
    private static MaterialDialog nextDialog(Dialog previous) {
        // Passing the alert returned last time makes each call wait for a new one, so a loop
        // collects one alert per wrong entry; null accepts the first alert shown. The cast assumes
        // the latest dialog is a MaterialDialog.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() == null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    /** Welcome, once its device login is done (the app's start screen for a signed-out user). */
    private static WelcomeActivity welcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The header token turns non-empty once Welcome's device login has answered; returning
        // only then keeps later steps from running before that login is done.
        Host.runUntil(() -> !App.getSessionService().getHeaderToken().isEmpty());
        return welcome;
    }

    /** Picks Germany in the country picker and types the number with Done. */
    private static void typePhone(Activity login) {
        PhoneNumberBinding phone = binding(login);
        phone.countryCodeInput.performClick();
        pickGermany(login);
        // These national digits follow the +49 chosen above, giving PHONE.
        Host.type(phone.phoneInput, "15123456789");
        // The number is submitted with the keyboard's Done action, not a button.
        phone.phoneInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Picks Germany in the open country picker; the calling code shows beside the number. */
    private static void pickGermany(Activity login) {
        // The picker is a DialogFragment tagged "dialog" that may attach only after the click, so
        // its presence is awaited before it is read.
        Host.runUntil(() -> ((AppCompatActivity) login).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) login).getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = picker.getView().findViewById(android.R.id.list);
        // Germany is found by scanning the list's items and is clicked by its position.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Germany".equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(0), i, i);
            }
        }
        // Confirms the choice reached the form: the title beside the number reads +49.
        assertEquals("+49", ((PhoneNumberBinding) binding(login)).phoneTitle.getText().toString());
    }

    /** The owner of these locks invites this phone to them from the owner's phone; returns the invitation code the server made. */
    private String invite(String guest, String... locks) throws IOException {
        // Posts as OWNER, using a token from backend.loginAs. For locks "L1" and guest
        // "+15550000002" the body is
        // {"codes":["L1"],"contacts":[{"phone_number":"+15550000002"}]}.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/api_2112/v1/invitations/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + backend.loginAs(OWNER));
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"codes\":[\"" + String.join("\",\"", locks) + "\"],\"contacts\":[{\"phone_number\":\"" + guest + "\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // 201 means the invitation was created; the code is then read back from the backend by the
        // guest's phone.
        assertEquals(201, c.getResponseCode());
        return backend.inviteCode(guest);
    }

    /** A new user, from the app's start to the lock list. */
    @Test
    public void newUserGoesFromSplashThroughSignUpToLockList() {
        // Splash is expected to lead a signed-out user to Welcome; each Host.showNext names the
        // screen expected next, and the result is driven in turn.
        Robolectric.buildActivity(SplashActivity.class).setup();
        click(Host.showNext(WelcomeActivity.class), R.string.login);
        typePhone(Host.showNext(LoginActivity.class));
        LogoInputBinding code = binding(Host.showNext(EnterCodeActivity.class));
        // Lowercasing checks that the code screen accepts the code in lower case.
        Host.type(code.editText, backend.lastCode(PHONE).toLowerCase());   // as typed: letters, then digits
        NameEntryBinding names = binding(Host.showNext(SignUpActivity.class));
        Host.type(names.firstNameEdit, "Ada");
        Host.type(names.secondNameEdit, "Lovelace");
        names.secondNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(LockListActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        // The backend's users array holds the new account, and its last name proves the sign-up
        // form was sent.
        assertEquals("Lovelace", backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("lastName").getAsString());
        assertTrue(App.getSessionService().isLoggedIn());
    }

    /** An invite link stores the code; Welcome shows it, the server accepts it, the lock list opens. */
    @Test
    public void inviteLinkCodeIsAcceptedAndOpensLockList() throws IOException {
        backend.addLock(OWNER, "L1", "key1", "Front door", "Home");
        String code = invite("+15550000002", "L1");
        // The invitation code travels in the link's code query parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://host/invite?code=" + code));
        // LinkRedirectActivity finishes itself once it has handled the link.
        assertTrue(Robolectric.buildActivity(LinkRedirectActivity.class, link).setup().get().isFinishing());
        Host.showNext(SplashActivity.class);
        InviteCodeBinding welcome = binding(Host.showNext(WelcomeActivity.class));
        // Welcome submits the stored code on its own, with nothing typed, and opens the lock list.
        assertEquals(LockListActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertEquals(code, welcome.codeInput.getText().toString());
        assertEquals(code, App.getSessionService().getInviteCode());
        // An invite link sets the invite code and leaves the referrer code empty.
        assertEquals("", App.getSessionService().getReferrerInviteCode());
        assertTrue(App.getSessionService().isLoggedIn());
    }

    /** An invited guest types the code (Bluetooth on, both invited locks in reach); the app adds
     *  each lock to the account, the server grants the guest's key, home shows both locks, and one opens. */
    @Test
    public void invitedGuestSeesBothLocksOnHomeAndOneOpens() throws IOException {
        StandInLock front = new StandInLock("0C0C0001", 100), back = new StandInLock("0C0C0002", 100);
        // Both locks get a backend entry under OWNER, a key in slot 1 and are put in reach, so
        // either one can serve the first page.
        for (StandInLock lock : new StandInLock[]{front, back}) {
            backend.addLock(OWNER, lock.code(), lock.publicKey(), lock == front ? "Front door" : "Back door", "Home");
            lock.addKey(1, new byte[32]);   // the owner's phone
            lock.putInReach();
        }
        String code = invite("+15550000003", front.code(), back.code());
        InviteCodeBinding welcome = binding(welcome());
        Host.type(welcome.codeInput, code);
        LockListActivity home = Host.showNext(LockListActivity.class);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // A one-element array lets the lambda store the switch it finds, since a captured local
        // must be effectively final.
        LockSwitch[] lockSwitch = new LockSwitch[1];
        // Requires two pages, a LockSwitch on the first page and that switch enabled.
        Host.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && (lockSwitch[0] = LockTest.find(pager.getChildAt(0), LockSwitch.class)) != null && lockSwitch[0].isEnabled());
        // Slot 2 holds the guest's key; clicking only after both locks have it, and accepting
        // either lock opening, keeps the test from depending on which lock the first page shows.
        Host.runUntil(() -> front.hasKey(2) && back.hasKey(2));
        lockSwitch[0].performClick();
        Host.runUntil(() -> front.isOpen() || back.isOpen());
    }

    /** A rejected code shows the tries left and clears the field; after too many, closing the alert opens Login. */
    @Test
    public void rejectedInvitationCodesCountDownThenOpenLogin() {
        InviteCodeBinding welcome = binding(welcome());
        MaterialDialog dialog = null;
        // left runs 4, 3, 2, 1, 0: five wrong codes. The first alert reads "4 more tries
        // remaining"; the fifth, with left at 0, is checked after the loop instead.
        for (int left = 4; left >= 0; left--) {
            Host.type(welcome.codeInput, "WRONG12");
            dialog = nextDialog(dialog);
            // Every rejection clears the field, including the last.
            assertEquals("", welcome.codeInput.getText().toString());
            if (left > 0) {
                assertEquals(left + " more tries remaining", text(dialog));
            }
        }
        assertTrue(text(dialog).startsWith("Too many invalid"));
        // Closing the final alert leads to Login with no session.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        assertFalse(App.getSessionService().isLoggedIn());
    }

    /** Verify: with Bluetooth on and location granted, product setup opens. */
    @Test
    public void verifyOpensProductSetup() {
        // Verify needs three things set up: Bluetooth enabled, both location permissions granted,
        // and the GPS and network providers on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(welcome(), R.string.verify);
        Intent setup = Host.nextActivity();
        assertEquals(ProductSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The SHOW_PROFILE extra must be true on the setup intent.
        assertTrue(setup.getBooleanExtra("SHOW_PROFILE", false));
    }

    /** A wrong code offers retry (clears the field) and resend (a new code); a known user then goes to the lock list. */
    @Test
    public void wrongOneTimeCodeOffersRetryAndResend() {
        // Making PHONE a known user sends the correct code to the lock list instead of sign-up.
        backend.addUser(PHONE, "Ada", "Lovelace");
        click(welcome(), R.string.login);
        typePhone(Host.showNext(LoginActivity.class));
        LogoInputBinding code = binding(Host.showNext(EnterCodeActivity.class));
        String first = backend.lastCode(PHONE);
        Host.type(code.editText, "QQ00");
        MaterialDialog dialog = nextDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incorrect_code), dialog.getTitleView().getText().toString());
        // The positive action retries, which must clear the field.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", code.editText.getText().toString());
        Host.type(code.editText, "QQ01");
        // The negative action resends; the wait lasts until the backend holds a code different
        // from the first.
        nextDialog(dialog).getActionButton(DialogAction.NEGATIVE).performClick();
        Host.runUntil(() -> !first.equals(backend.lastCode(PHONE)));
        // The new code is typed exactly as sent.
        Host.type(code.editText, backend.lastCode(PHONE));
        assertEquals(LockListActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    /** In verify mode, the code screen answers RESULT_OK and Login passes it back for request 111. */
    @Test
    public void verifyModeReturnsOkThroughLogin() {
        welcome();
        // The isVerify extra puts Login into verify mode.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isVerify", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        typePhone(login);
        // Login starts the code screen for a result instead of plainly, under request code 111.
        Host.runUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(111, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        // Robolectric records started activities without creating them, so the test builds the
        // code screen from the recorded intent and later hands its result to Login with
        // receiveResult.
        EnterCodeActivity enterCode = Robolectric.buildActivity(EnterCodeActivity.class, next).setup().get();
        LogoInputBinding code = binding(enterCode);
        Host.type(code.editText, backend.lastCode(PHONE));
        Host.runUntil(enterCode::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(enterCode).getResultCode());
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** A country picker left open while the screen turns comes back and still fills the calling code. */
    @Test
    public void countryPickerOpenWhileTheScreenTurnsStillPicks() {
        // recreate rebuilds the activity as on a configuration change; the picker must come back
        // through the fragment manager, and pickGermany checks +49 on the new instance's binding.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((PhoneNumberBinding) binding(login.get())).countryCodeInput.performClick();
        Host.runUntil(() -> login.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        pickGermany(login.recreate().get());
    }

    /** An empty name is refused with an alert and nothing is sent. */
    @Test
    public void emptyNameIsRefused() {
        NameEntryBinding names = binding(Robolectric.buildActivity(SignUpActivity.class).setup().get());
        // Only the first name is filled, so Done on the empty last name must be refused.
        Host.type(names.firstNameEdit, "Ada");
        names.secondNameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MaterialDialog dialog = nextDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_empty_fields), text(dialog));
        // The backend's request log must contain no profile PUT.
        assertFalse(backend.requests().toString().contains("PUT /api_2112/v1/profile/"));
    }

    private static void typePin(WelcomeEnterCodeBinding pin, String digits) {
        // The PIN layout holds four fields, each given one digit; digits must be at least four
        // characters.
        for (int i = 0; i < 4; i++) {
            Host.type((EditText) pin.enterCodeLayout.getChildAt(i), digits.substring(i, i + 1));
        }
    }

    /** The lockout runs on the wall clock (real time under Robolectric): time passing moves the last failure back. */
    private static void minutesPass(int minutes) {
        // One minute is 60000 ms, so 5 minutes moves the stamp back by 300000; the long literal
        // makes the product long, like the stamp.
        App.getSessionService().setEnterPinCodeTimestamp(App.getSessionService().getEnterPinCodeTimestamp() - minutes * 60000L);
    }

    /** Splash asks for the stored PIN; 6, 7 and 8 failures lock it for 1, 5 and 10 minutes, with the fields closed
     *  to typing; once the time has passed (the screen opened again), the right PIN opens the lock list. */
    @Test
    public void pinLocksOutAfterRepeatedFailures() {
        // A stored PIN plus a signed-in session makes Splash open the PIN screen in the ENTER
        // flow.
        App.getSessionService().setPinCode("1234");
        App.getSessionService().setLoggedIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = Host.nextActivity();
        assertEquals("ENTER", intent.getStringExtra("ENTER_PIN_CODE_FLOW_TYPE"));
        ActivityController<EnterPinCodeActivity> screen = Robolectric.buildActivity(EnterPinCodeActivity.class, intent).setup();
        WelcomeEnterCodeBinding pin = binding(screen.get());
        MaterialDialog dialog = null;
        // Six wrong PINs; the sixth alert carries the one-minute lockout message.
        for (int i = 1; i <= 6; i++) {
            typePin(pin, "0000");
            dialog = nextDialog(dialog);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pin_incorrect_try_in_1_min), text(dialog));
        int[] minutes = {1, 5, 10};
        int[] messages = {R.string.pin_incorrect_try_in_5_min, R.string.pin_incorrect_try_in_10_min};
        // Each round checks the fields are closed, moves the last failure back by the current
        // lockout, and rebuilds the screen so it reads the timestamp again. Rounds 0 and 1 fail
        // again (failures 7 and 8, giving 5 and 10 minutes); round 2 types the right PIN.
        for (int i = 0; i < 3; i++) {
            assertFalse(pin.enterCodeLayout.getChildAt(0).isEnabled());
            minutesPass(minutes[i]);
            screen.destroy();
            screen = Robolectric.buildActivity(EnterPinCodeActivity.class, intent).setup();
            pin = binding(screen.get());
            typePin(pin, i < 2 ? "0000" : "1234");
            if (i < 2) {
                dialog = nextDialog(dialog);
                assertEquals(RuntimeEnvironment.getApplication().getString(messages[i]), text(dialog));
            }
        }
        assertEquals(LockListActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        // A successful PIN resets the failure count to zero.
        assertEquals(0, App.getSessionService().getEnterPinCodeCount());
        // The last screen is destroyed explicitly, as the earlier ones were inside the loop.
        screen.destroy();
    }
}
