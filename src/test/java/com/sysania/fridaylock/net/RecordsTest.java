/*
 * Checks the app's server calls for profile, invitations, guest access, places, activities and
 * lock records against a StandInBackend. Setup registers an owner with one lock and stores that
 * owner's bearer token, so each call goes out as the owner. Calls go through ServerApi via
 * SessionTest.await, which returns once the model changes. Presenter results are read from a proxy
 * view that records each call in a shared list. Switching users only means replacing the stored
 * token, which the invitation helper also does for the owner.
 */
package com.sysania.fridaylock.net;

import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.contracts.DialogCallbacks;
import com.sysania.fridaylock.contracts.WaitCallbacks;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ServerApi;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.InviteTransferModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockAddModel;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.models.UserProfileUpdateRequest;
import com.sysania.fridaylock.presenters2.InvitationPresenter;
import com.sysania.fridaylock.presenters2.PlacesUpdatePresenter;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.stubs.backend.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.sysania.fridaylock.net.SessionTest.GUEST;
import static com.sysania.fridaylock.net.SessionTest.OWNER;
import static com.sysania.fridaylock.net.SessionTest.await;
import static com.sysania.fridaylock.net.SessionTest.invite;
import static com.sysania.fridaylock.net.SessionTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Profile, invitations, guest access, places and activities, and lock records, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private StandInBackend backend;
    private int lockId;
    /**
     * Both services are fetched from App when the test instance is built, before setUp runs.
     */
    private final SettingsStorage storage = App.getSessionService();
    private final ServerApi core = App.getCoreService();
    /**
     * A copy-on-write list, because view callbacks may arrive off the test thread while the test
     * reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        backend.addUser(OWNER, "Ann", "Owner");
        // addLock returns the backend's id for the lock; the rename and delete test needs that id.
        lockId = backend.addLock(OWNER, "LOCK-A", "key-a", "Front door", "Home");
        signIn(OWNER);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void signIn(String phone) {
        // From here on, every app request carries this user's token; nothing else changes the
        // signed-in user.
        storage.setHeaderToken("Bearer " + backend.loginAs(phone));
    }

    private JsonObject lock() {
        // Only one lock exists, so entry 0 is the lock added in setUp.
        return backend.state().getAsJsonArray("locks").get(0).getAsJsonObject();
    }

    @Test
    public void profileIsLoadedThenUpdated() {
        // An empty request is filled from the server's profile, and await returns on its first
        // change.
        assertEquals("Ann", await(new ProfileUpdateRequest(), core::updateProfile).getFirstName());

        ProfileUpdateRequest edit = new ProfileUpdateRequest();
        edit.setFirstName("Anna");
        edit.setLastName("Smith");
        assertTrue(await(edit, core::saveProfile).isSuccess());
        // The save also updates the stored profile, not just the server.
        assertEquals("Smith", storage.getProfile().getLastName());
        assertTrue(backend.state().toString().contains("\"lastName\":\"Smith\""));
    }

    @Test
    public void invitationIsSentAndTheGuestsAccessChanged() {
        // The code is one or more capital letters followed by two digits.
        assertTrue(invite(backend, "LOCK-A").matches("[A-Z]+\\d{2}"));

        UserProfileUpdateRequest access = new UserProfileUpdateRequest();
        access.setUserName("user2");   // the guest, the second user the server knows
        access.setPlaceName("Home");
        access.setKeys(Collections.singletonList(-1));   // the guest's key as the place lists it: no phone has taken it yet
        access.setLocks(Collections.singletonList("LOCK-A"));   // the locks the guest keeps
        access.setAccessType("restricted");
        access.setRestrictedStart("09:00");
        access.setRestrictedEnd("17:00");
        // The server's info text reaches the model unchanged.
        assertEquals("Access of Gus Guest updated on 1 lock(s), removed from 0 lock(s).",
                await(access, core::sendProfileUpdate).getInfo());
        assertTrue(backend.state().toString().contains("\"accessType\":\"restricted\""));

        // a lock the owner doesn't own: the server's error text reaches the screen
        InviteTransferModel transfer = new InviteTransferModel();
        transfer.setCodes(Collections.singletonList("LOCK-X"));
        transfer.setContacts(Collections.singletonList(new Contact(GUEST, "Gus", "Guest")));
        // Unlike the direct calls above, this result reaches the view, so the recorded call string
        // carries the server's error text.
        InvitationPresenter.create(view(WaitCallbacks.class, calls)).transferInvitation(transfer);
        Host.runUntil(() -> calls.contains("showError[You are not an owner of lock LOCK-X.]"));
    }

    @Test
    public void placesAndActivitiesAreLoaded() {
        // Loading places also stores them, as the storage check below shows.
        PlacesResponse places = await(new PlacesResponse(), r -> core.requestPlaces(r, false));
        Place home = places.getPlaces().get(0);
        assertEquals("Home", home.getPlaceName());
        assertEquals("Front door", home.getLocks().get(0).getName());
        assertEquals("Home", storage.getPlaces().get(0).getPlaceName());
        assertTrue(await(new PlacesResponse(), r -> core.requestPlaceList(r, false)).getSuccess());
        // After the place list request, storage holds a single activity.
        assertEquals(1, storage.getActivities().size());
    }

    @Test
    public void lockIsAddedByInviteRenamedAndMovedThenDeleted() {
        String code = invite(backend, "LOCK-A");
        // The invite helper left the owner signed in; the lock is added as the guest.
        signIn(GUEST);
        LockAddModel wrong = new LockAddModel("AAAAAA00");
        wrong.setPublicKey("key-a");
        // The public key is right but the code is not, and the server refuses.
        assertFalse(await(wrong, core::addLock).isSuccess());
        LockAddModel add = new LockAddModel(code);
        add.setPublicKey("key-a");
        assertTrue(await(add, core::addLock).isSuccess());
        assertTrue(backend.state().toString().contains("Gus Guest added Front door"));

        // The model carries only the backend id, which the presenter uses for the update.
        Lock lock = new Lock();
        lock.setId(lockId);
        PlacesUpdatePresenter places = PlacesUpdatePresenter.create(view(DialogCallbacks.class, calls));
        places.updatePlace(lock, "Office", "Back door");   // a guest may not
        Host.runUntil(() -> calls.contains("showError[Only an owner can rename or move this lock.]"));
        // The same presenter and call list are reused, so the list holds both the guest's error
        // and the owner's results.
        signIn(OWNER);
        places.updatePlace(lock, "Office", "Back door");
        // onPlaceUpdated is checked after the wait for onPlacesRefreshed, which is recorded after
        // it.
        Host.runUntil(() -> calls.contains("onPlacesRefreshed"));
        assertTrue(calls.contains("onPlaceUpdated[Office, Back door]"));
        assertEquals("Back door", lock().get("name").getAsString());
        assertEquals("Office", lock().get("place").getAsString());

        LockUpdateRequest delete = new LockUpdateRequest();
        delete.setId(lockId);
        // A request that carries only the id, sent with the lock's code, deletes the lock; the
        // backend's locks array is then empty.
        assertTrue(await(delete, r -> core.updateLockWithCode(r, "LOCK-A")).isSuccess());
        assertEquals(0, backend.state().getAsJsonArray("locks").size());
    }
}
