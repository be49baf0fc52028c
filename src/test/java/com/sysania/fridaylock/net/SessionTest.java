/*
 * Checks session handling against a StandInBackend: login and token refresh, re-login after a
 * revoked token, pointing the client at a new server, logout from settings, invitation codes, and
 * phone and one-time-code checks. It also holds static helpers that RecordsTest imports. login()
 * drives the app's own session path. await() sends a model and waits for its first change. view()
 * records presenter calls on a proxy. invite() sends an invitation as the owner and returns the
 * guest's code. Each test gets a fresh backend from Host and stops it afterward.
 */
package com.sysania.fridaylock.net;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.BaseObservable;
import android.databinding.Observable;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.contracts.InvitationCallbacks;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ServerApi;
import com.sysania.fridaylock.models.CodeModel;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.PhoneModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.presenters2.InvitationCodePresenter;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.views.activities.SettingsActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Device session, logout and sign-in checks, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * The owner number is the one every lock is registered to, and the guest number is the invitee
     * in every invitation.
     */
    static final String OWNER = "+15550100001", GUEST = "+15550100002";

    private StandInBackend backend;
    private final SettingsStorage storage = App.getSessionService();

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in (or refreshes) through the app's own session path; returns the Authorization value. */
    static String login() {
        // A one-element array, because the lambda below can only change what a captured variable
        // points to.
        boolean[] done = {false};
        App.getCoreService().requestCompletion(() -> done[0] = true);
        Host.runUntil(() -> done[0]);
        // The stored value includes the "Bearer " prefix, as the tests' startsWith and substring
        // calls assume.
        return App.getSessionService().getHeaderToken();
    }

    /** Sends through the app and waits for the model's first change. */
    static <T extends BaseObservable> T await(T model, Consumer<T> send) {
        // The wait ends on any property change, not on success, so callers must check the result
        // fields themselves. The listener stays attached afterward.
        boolean[] changed = {false};
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                changed[0] = true;
            }
        });
        send.accept(model);
        Host.runUntil(() -> changed[0]);
        return model;
    }

    /** A view contract that records each call as name[args]. */
    static <T> T view(Class<T> type, List<String> calls) {
        // Every method returns null, so the proxy only suits contracts whose methods return void
        // or objects; a primitive return type would fail when null is unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // A call with no arguments is recorded as its bare name, for example
                    // onCodeRejected. A call with arguments appends them in brackets, for example
                    // showError[text].
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    /** The owner (signed in as such) invites the guest to one of its locks; returns the invitation code. */
    static String invite(StandInBackend backend, String lockCode) {
        // The stored token is overwritten with the owner's, and callers that need another user
        // must sign in again afterward.
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs(OWNER));
        InvitationRequestModel request = new InvitationRequestModel();
        request.setCodes(Collections.singletonList(lockCode));
        request.setContacts(Collections.singletonList(new Contact(GUEST, "Gus", "Guest")));
        request.setKeyType("guest");
        request.setAccessType("unlimited");
        await(request, App.getCoreService()::sendInvitation);
        // The code is read from the backend's record for the guest, not from the app.
        return backend.inviteCode(GUEST);
    }

    @Test
    public void loginRefreshAndReloginAfterForbidden() {
        String first = login();
        assertTrue(first.startsWith("Bearer "));
        // The first login is also followed by an app-settings PUT and a stored policy, so the wait
        // covers both.
        Host.runUntil(() -> backend.requests().contains("PUT /api_2112/v1/appsettings/ 200")
                && storage.getExtraPolicy().toString().contains("Privacy policy of the stand-in server."));

        String refreshed = login();
        assertNotEquals(first, refreshed);
        // A second login() with a valid session refreshes the token; the backend still lists one
        // session.
        assertEquals(1, backend.state().getAsJsonArray("sessions").size());   // refreshed, not a second login

        // the token and its refresh token are revoked: the 403 makes the app refresh (refused), then log in anew
        backend.revokeToken(refreshed.substring("Bearer ".length()));
        // Any authorised request works here; the places request receives the 403 that starts the
        // refresh and re-login.
        App.getCoreService().requestPlaces(new PlacesResponse(), false);
        Host.runUntil(() -> !storage.getHeaderToken().equals(refreshed));
        assertTrue(backend.requests().contains("GET /api_2112/v1/places/ 403"));
        assertTrue(backend.requests().contains("POST /oauth2/token/ 400"));
    }

    /** The client is built from the TARGET_API setting; a reset (as the server switch does) rebuilds it from the new one. */
    @Test
    public void resetPointsTheClientAtTheNewTargetApi() throws Exception {
        login();
        StandInBackend other = new StandInBackend();
        try {
            // Storage is cleared first, so the next login() starts a new session instead of
            // refreshing one from the old server.
            storage.clearStorage();
            // start() returns the address the new backend listens on, and that address becomes the
            // target API.
            storage.setTargetApi(other.start());
            // Without this reset, the client would keep its old server, and the new backend would
            // record no token request.
            App.getApiClient().reset();
            login();
            assertTrue(other.requests().contains("POST /oauth2/token/ 200"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void logoutFromSettingsRevokesTokenClearsStorageAndShowsWelcome() {
        login();
        // Marks the session logged in so the logout has state to clear.
        storage.setLoggedIn();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ArrayList<View> logout = new ArrayList<>();
        // The logout entry is found by its visible text, which matches the confirm title string.
        settings.getWindow().getDecorView().findViewsWithText(logout, settings.getString(R.string.confirm_logout_title), View.FIND_VIEWS_WITH_TEXT);
        logout.get(0).performClick();
        // no profile is stored, so the user counts as unverified and confirms twice
        for (int i = 0; i < 2; i++) {
            Dialog[] shown = {null};
            // Each pass waits for a new dialog to be showing, then confirms it with the positive
            // button.
            Host.runUntil(() -> (shown[0] = (Dialog) ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
            ((MaterialDialog) shown[0]).getActionButton(DialogAction.POSITIVE).performClick();
        }
        assertEquals(WelcomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        Host.runUntil(() -> !storage.isLoggedIn() && storage.getHeaderToken().isEmpty());
        assertTrue(backend.requests().contains("POST /oauth2/revoke_token/ 200"));
        assertTrue(backend.state().get("sessions").toString().contains("\"revoked\":true"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void invitationCodeIsCheckedAndAWrongOneCountsDown() {
        backend.addLock(OWNER, "LOCK-A", "key-a", "Front door", "Home");
        String code = invite(backend, "LOCK-A");
        // With the token cleared, login() creates a new session on the backend instead of
        // refreshing the owner's.
        storage.setHeaderToken("");
        login();   // the guest's new device
        List<String> calls = new CopyOnWriteArrayList<>();
        InvitationCodePresenter presenter = InvitationCodePresenter.create(view(InvitationCallbacks.class, calls));

        presenter.submitInvitationCode("WRONG");
        Host.runUntil(() -> calls.contains("onCodeRejected"));
        // The rejected code must also produce showCodeError; the full call list is the failure
        // message.
        assertTrue(calls.toString(), calls.toString().contains("showCodeError"));

        presenter.submitInvitationCode(code);
        Host.runUntil(() -> calls.contains("onCodeAccepted"));
        // The accepted code stores the lock codes, the invitee's name, the code itself and the
        // logged-in flag.
        assertEquals(Collections.singletonList("LOCK-A"), storage.getCodes());
        assertEquals("Gus", storage.getUnconfirmedPerson().getFirstName());
        assertEquals(code, storage.getInviteCode());
        assertTrue(storage.isLoggedIn());
    }

    @Test
    public void phoneAndOneTimeCodeChecksShowTheServersReasons() {
        login();
        ServerApi core = App.getCoreService();
        // The server's error title and detail reach the model joined by a newline.
        assertEquals("Invalid phone number\nEnter a valid phone number.",
                await(new PhoneModel("12", true), core::sendPhone).getErrorMessage());

        assertTrue(await(new PhoneModel(OWNER, true), core::sendPhone).getSuccess());
        // A valid number is stored, but the user is not logged in until a code is accepted, as the
        // next check shows.
        assertEquals(OWNER, storage.getPhoneNumber());
        // I and O are never in a code the server makes
        assertEquals("The code is not correct", await(new CodeModel(OWNER, "IO00"), core::sendCode).getErrorMessage());
        assertFalse(storage.isLoggedIn());

        // The right code is read from the backend's last code for this phone; login state is then
        // set asynchronously, which is why the test waits for it.
        assertTrue(await(new CodeModel(OWNER, backend.lastCode(OWNER)), core::sendCode).getSuccess());
        Host.runUntil(storage::isLoggedIn);
    }
}
