/*
 * Tests the home pager, history, settings, own profile, support, battery and instructions screens
 * against a StandInBackend started fresh for each test, with the owner signed in and holding two
 * locks in two places. Activities are built with Robolectric and driven by clicks. Each waiting
 * step polls through Host.runUntil, and outcomes are checked on the views, on the next started
 * intent, or on the backend's request log and stored state. The static helpers here are shared
 * with ShareTest: signIn, start, pages, tap, showing, nextForResult, all, withText and
 * enableBluetoothAndLocation.
 */
package com.sysania.fridaylock.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.bluetoothlegatt.BluetoothLeService;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.views.activities.*;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, history, settings, own profile, support, instructions, battery info. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Locks are added under this number, and ShareTest also puts it on the profile as the owner's
     * phone.
     */
    static final String OWNER = "+15550100001";
    private StandInBackend backend;

    /** Starts the stand-in backend with Ann owning lock "Front" in "Home", signed in on this phone. */
    static StandInBackend signIn(String phone) throws IOException {
        // The backend is always signed in as OWNER; the phone argument only goes into the local
        // profile, so @Before passes null while ShareTest passes OWNER.
        StandInBackend backend = Host.signedIn(OWNER);
        backend.addLock(OWNER, "0A0B0C01", "KEY1", "Front", "Home");
        Profile p = new Profile();
        // A verified profile lets home load places; unverifiedUserSeesTheCardUntilVerified clears
        // this flag.
        p.setVerified(true);
        p.setUsername("user1");
        p.setPhoneNumber(phone);
        App.getSessionService().setProfile(p);
        return backend;
    }

    @Before
    public void signIn() throws IOException {
        backend = signIn(null);
        // A second lock in a different place, so home starts with two pages: "Home" and "Garden".
        backend.addLock(OWNER, "0A0B0C02", "KEY2", "Shed", "Garden");
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void homeShowsAPagePerLockAndPullToRefreshAddsNewOnes() {
        LockListActivity home = start(LockListActivity.class);
        ViewPager pager = pages(home, 2);
        TextView title = home.findViewById(R.id.text_place);
        assertEquals("Home", title.getText().toString());
        // The first page lists a single user, the owner, since nobody has been invited yet.
        assertEquals(1, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_users)).getAdapter().getItemCount());
        pager.setCurrentItem(1);
        assertEquals("Garden", title.getText().toString());
        // The new lock goes into an existing place, yet the wait below expects three pages, one
        // per lock.
        backend.addLock(OWNER, "0A0B0C03", "KEY3", "Back", "Home");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(home.findViewById(R.id.swipe_refresh), "mListener")).onRefresh();
        // The count rises only after the refreshed list comes back from the backend.
        Host.runUntil(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void autoUnlockOpensTheShownLockAndSharedPushReloadsPlaces() {
        LockListActivity home = start(LockListActivity.class);
        ViewPager pager = pages(home, 2);
        RecyclerView locks = pager.getChildAt(0).findViewById(R.id.recycler_lock_list);
        // The lock row is bound asynchronously, so it is awaited before its switch is read.
        Host.runUntil(() -> locks.getChildCount() == 1);
        CompoundButton lockSwitch = all(locks, CompoundButton.class).get(0);
        assertFalse(lockSwitch.isChecked());
        // The broadcast names the lock by code; its switch turns checked once the app has opened
        // it.
        home.sendBroadcast(new Intent("com.sysania.fridaylock.auto_unlock").putExtra("EXTRA_LOCK_CODE", "0A0B0C01"));
        Host.runUntil(lockSwitch::isChecked);
        backend.addLock(OWNER, "0A0B0C03", "KEY3", "Back", "Home");
        // This push broadcast triggers a reload, which picks up the lock added just before.
        home.sendBroadcast(new Intent("GCM_SHARED"));
        Host.runUntil(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void unverifiedUserSeesTheCardUntilVerified() {
        Profile p = App.getSessionService().getProfile();
        p.setVerified(false);
        App.getSessionService().setProfile(p);
        // The controller is kept so the screen can be paused and resumed after the profile
        // changes.
        ActivityController<LockListActivity> controller = Robolectric.buildActivity(LockListActivity.class).setup();
        View card = controller.get().findViewById(R.id.unconfirmed_layout);
        Host.runUntil(card::isShown);
        // The request log is searched as a string; while unverified, no call containing "places"
        // has been made.
        assertFalse(backend.requests().toString().contains("places"));
        tap(card, controller.get().getString(R.string.verify_phone_u));
        Intent verify = Host.nextActivity();
        assertEquals(LoginActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("isVerify", false));

        p.setVerified(true);
        App.getSessionService().setProfile(p);
        // Pausing and resuming makes the screen read the now verified profile, after which the
        // pages load.
        controller.pause().resume();
        pages(controller.get(), 2);
        Host.runUntil(() -> !card.isShown());
    }

    @Test
    public void seenLockWithNewFirmwareOffersTheUpdate() {
        backend.addFirmware("app", 0, 5, 0, new byte[16]);
        backend.addGuest("0A0B0C01", "+15550100002", Base64.encodeToString(new byte[32], Base64.NO_WRAP));   // its key waits for the lock
        enableBluetoothAndLocation();
        // Binding BluetoothLeService hands back the binder of a service built by Robolectric, so
        // the app's bindService connects within the test.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        // flags, service 0xFE3F, manufacturer data with the lock code 0A0B0C01 at bytes 2..5: scans find it from now on
        byte[] advert = {2, 1, 6, 3, 3, 0x3F, (byte) 0xFE, 10, (byte) 0xFF, 0, 0, 0x0A, 0x0B, 0x0C, 0x01, 0, 0, 1};
        // parseFromBytes is not public API, so reflection turns the raw advert into a ScanRecord.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advert));
        // Signal strength -50 and timestamp 0; the device address is only needed to build the
        // result.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -50, 0));
        LockListActivity home = start(LockListActivity.class);
        // The offer only appears after a scan has seen the lock and the firmware check has run.
        Host.runUntil(() -> showing(home.getString(R.string.title_new_fw)));
        confirmDialog();   // OK
        assertOpens(FirmwareUpdateActivity.class);
    }

    @Test
    public void historyOpensOnThePlaceShownWithStatusIcons() {
        LockUpdateRequest opened = new LockUpdateRequest();
        opened.setId(1);
        opened.setStatus("open");
        // Recording an "open" update first gives the history exactly one entry to show.
        App.getCoreService().updateLock(opened);
        // Waiting for the logged PUT makes sure the backend has stored the event before history
        // loads it.
        Host.runUntil(() -> backend.requests().contains("PUT /api_2112/v1/locks/1/ 200"));
        LockListActivity home = start(LockListActivity.class);
        // The second page is shown before history opens, so history is expected to start on page 1
        // as well.
        pages(home, 2).setCurrentItem(1);
        ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(2).performClick();
        ViewPager places = pages(Host.showNext(HistoryActivity.class), 2);
        assertEquals(1, places.getCurrentItem());
        // Pager child order need not follow place order, so the page is picked by whether it shows
        // "Home".
        View homePlace = places.getChildAt(withText(places.getChildAt(0), "Home").isEmpty() ? 1 : 0);
        RecyclerView list = homePlace.findViewById(R.id.recycler_activity);
        Host.runUntil(() -> list.getChildCount() == 1);
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_activity_icon);
        // An "open" status must be drawn with ic_lock_opened.
        assertEquals(R.drawable.ic_lock_opened, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsListsStoredLocksAndAddsANewOne() {
        LockListActivity home = start(LockListActivity.class);
        pages(home, 2);
        ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        SettingsActivity settings = Host.showNext(SettingsActivity.class);
        // Tapping the "Shed" row, or its clickable parent, opens that lock's settings.
        tap(settings.getWindow().getDecorView(), "Shed");
        assertOpens(LockSettingsActivity.class);

        tap(settings, R.string.add_lock);
        // With Bluetooth off, adding a lock only shows a toast and starts nothing.
        Host.runUntil(() -> settings.getString(R.string.bt_turned_off).equals(ShadowToast.getTextOfLatestToast()));
        enableBluetoothAndLocation();
        tap(settings, R.string.add_lock);
        ShadowActivity.IntentForResult setup = nextForResult(settings);
        assertEquals(ProductSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The setup screen is started for a result with request code 100.
        assertEquals(100, setup.requestCode);
        // Returning RESULT_OK to that request finishes the settings screen.
        shadowOf(settings).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsShowsTheServersPolicyAndLogsOutAfterConfirming() {
        // The dialog shows the HTML's text without tags, which showing() then finds.
        backend.setPrivacyPolicy("<p>Stand-in policy text</p>");
        SettingsActivity settings = start(SettingsActivity.class);
        tap(settings, R.string.policy);
        Host.runUntil(() -> showing("Stand-in policy text"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, R.string.confirm_logout_title);
        Host.runUntil(() -> showing(settings.getString(R.string.confirm_logout_text)));
        confirmDialog();
        assertOpens(WelcomeActivity.class);
        // The token revoke can reach the backend after the welcome screen opens, so it is awaited
        // separately.
        Host.runUntil(() -> backend.requests().toString().contains("revoke_token"));
    }

    @Test
    public void editedProfileIsSavedWithACroppedGalleryPhoto() throws Exception {
        Profile p = App.getSessionService().getProfile();
        p.setFirstName("Ann");
        p.setPhoneNumber(OWNER);
        App.getSessionService().setProfile(p);
        ProfileActivity profile = start(ProfileActivity.class);
        Host.runUntil(() -> App.getSessionService().getProfile().getEmails() != null);   // the server's copy arrived
        tap(profile, R.string.edit_profile);
        // The name fields only show in edit mode, hence the wait below.
        EditText first = profile.findViewById(R.id.ed_text_profile_first_name);
        Host.runUntil(first::isShown);
        Host.type(first, "Anna");
        Host.type((EditText) profile.findViewById(R.id.ed_text_profile_last_name), "Lind");
        profile.findViewById(R.id.add_email).performClick();
        Host.runUntil(() -> true);   // the new row binds its empty address before one types
        List<EditText> emails = all(profile.findViewById(R.id.removable_emails), EditText.class);
        // The newest e-mail row is the last EditText under removable_emails, so the address goes
        // there.
        Host.type(emails.get(emails.size() - 1), "anna@example.com");

        // A 600 by 300 JPEG in the cache dir serves as the gallery's pick.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // files go through the resolver's streams: opening a file descriptor needs a JVM flag the build lacks
        File cropped = new File(profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempPhoto.jpg");
        // Each registered supplier opens a new stream per request through stream(). The picked
        // file is only read, while the cropped file is both written and read.
        ShadowContentResolver resolver = shadowOf(profile.getContentResolver());
        resolver.registerInputStreamSupplier(Uri.fromFile(picked), () -> stream(picked, false));
        resolver.registerInputStreamSupplier(Uri.fromFile(cropped), () -> stream(cropped, false));
        resolver.registerOutputStreamSupplier(Uri.fromFile(cropped), () -> stream(cropped, true));
        // All three permissions are granted up front, so the photo flow never stops to ask for
        // them.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An activity answering ACTION_PICK on content URIs is registered, so the app's gallery
        // intent resolves to something.
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataScheme("content");
        gallery.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery", "gallery.Pick"));
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery", "gallery.Pick"), gallery);
        profile.findViewById(R.id.img_add_photo).performClick();
        Host.runUntil(() -> showing("Choose from gallery"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from gallery");
        ShadowActivity.IntentForResult pick = nextForResult(profile);
        // The gallery pick uses request code 1001.
        assertEquals(1001, pick.requestCode);
        // Handing back the picked file's URI is what starts cropping.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The photo view's placeholder tag is only set once the cropped photo has been applied, so
        // it serves as the ready signal.
        Host.runUntil(() -> profile.findViewById(R.id.img_add_photo).getTag(R.string.placeholder) != null);

        tap(profile, R.string.done);
        Host.runUntil(() -> !first.isShown());
        // The owner is the only user in the backend state, so index 0 is the profile that was just
        // saved.
        JsonObject user = backend.state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("Anna Lind", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
        assertTrue(user.getAsJsonObject("emails").has("anna@example.com"));
        assertTrue(user.get("photo").getAsString().startsWith("/9j/"));   // the cropped JPEG
    }

    @Test
    public void unverifiedProfileOpensInEditModeAndKeepsTheDraftAcrossPhoneVerification() {
        App.getSessionService().setHeaderToken("");   // no phone verified yet: the server has no profile to give
        Profile p = App.getSessionService().getProfile();
        p.setVerified(false);
        // An empty phone together with unverified opens the screen in edit mode with "create"
        // disabled.
        p.setPhoneNumber("");
        App.getSessionService().setProfile(p);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        View create = withText(profile.getWindow().getDecorView(), profile.getString(R.string.create)).get(0);
        assertFalse(create.isEnabled());
        EditText first = profile.findViewById(R.id.ed_text_profile_first_name);
        // The fields show without tapping edit, since an unverified profile opens in edit mode.
        Host.runUntil(first::isShown);
        Host.type(first, "Anna");
        tap(profile, R.string.verify_phone_u);
        ShadowActivity.IntentForResult login = nextForResult(profile);
        // Phone verification is started for a result with code 111 and the isVerify flag set.
        assertEquals(111, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("isVerify", false));
        p.setVerified(true);   // what the sign-in screen stores once the phone is verified
        p.setPhoneNumber(OWNER);
        App.getSessionService().setProfile(p);
        // Pause, result, resume follows the order of coming back from another screen; the typed
        // "Anna" must survive it.
        controller.pause();
        shadowOf(profile).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.resume();
        Host.runUntil(() -> create.isEnabled() && "Anna".contentEquals(first.getText()));
    }

    @Test
    public void supportShowsTheVersionKeepsSwitchesAndMailsTheLogs() {
        // With test mode on, the first switch must show as checked.
        App.getSessionService().setTestModeEnabled(true);
        Activity support = start(SupportInformationActivity.class);
        View decor = support.getWindow().getDecorView();
        Host.runUntil(() -> !withText(decor, "14").isEmpty());
        List<SwitchWrapper> switches = all(decor, SwitchWrapper.class);
        assertTrue(switches.get(0).isChecked2());
        // The click goes to the wrapper's inner container, which is what toggles Wi-Fi mode in the
        // session.
        switches.get(1).findViewById(R.id.container).performClick();
        assertTrue(App.getSessionService().isWifiModeEnabled());
        // Storage permissions are granted before sending, so the log step does not stop at a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(support, R.string.send_logs);
        Intent mail = Host.nextActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The logs go out as a FileProvider URI under the app's authority, not as a plain file
        // URI.
        assertEquals("com.sysania.fridaylock.fileprovider", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void batteryPagesLeadToInstructionsWhereBackWalksTheWebHistory() {
        Activity battery = start(BatteryInfoActivity.class);
        ViewPager pager = pages(battery, 2);
        TextView title = battery.findViewById(R.id.text_title);
        // The title follows the pager: page 1 shows charge_battery and page 0 shows remove_shell.
        pager.setCurrentItem(1);
        assertEquals(battery.getString(R.string.charge_battery), title.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(battery.getString(R.string.remove_shell), title.getText().toString());
        tap(battery, R.string.instructions);
        InstructionsActivity instructions = Host.showNext(InstructionsActivity.class);
        WebView web = instructions.findViewById(R.id.web_view);
        assertEquals(instructions.getString(R.string.instructions_home), shadowOf(web).getLastLoadedUrl());
        // The shadow web view records no history on its own, so the first page is pushed to give
        // back a place to return to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // Calling the client's override directly stands for a link tap inside the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/instructions/step2");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());   // as a real web view records it
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        instructions.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With history present, the first back goes back in the web view and keeps the screen
        // open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(instructions.isFinishing());
        // The second back is no longer taken by the web view, so the screen finishes.
        instructions.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(instructions.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T> T stream(File file, boolean write) {
        try {
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        } catch (IOException e) {
            // The suppliers cannot throw checked exceptions, so an IOException is rethrown
            // unchecked.
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void enableBluetoothAndLocation() {
        // Bluetooth on, location permissions granted and both location providers enabled are all
        // needed before add-lock and scanning go ahead.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void assertOpens(Class<? extends Activity> type) {
        // This consumes the next started intent, so each later check sees the intent after it.
        assertEquals(type.getName(), Host.nextActivity().getComponent().getClassName());
    }

    /**
     * Assumes the latest dialog is a MaterialDialog; any other dialog causes a ClassCastException.
     */
    private static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The screen's pager once it shows this many pages. */
    static ViewPager pages(Activity activity, int count) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager's child count covers the pages it has built so far, which matches the page
        // count for these small pagers.
        Host.runUntil(() -> pager.getChildCount() == count);
        return pager;
    }

    /** The next activity this one started for a result. */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array carries the polled value out of the lambda. Each poll removes one
        // intent from the queue, and intents with a request code below 0 are skipped.
        Host.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /** Whether the latest dialog is showing this text. */
    static boolean showing(CharSequence text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one that is hidden, gives false, whatever the text.
        return dialog != null && dialog.isShowing() && !withText(dialog.getWindow().getDecorView(), text).isEmpty();
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        // The walk is depth-first and puts the root before its children, so indices follow tree
        // order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static ArrayList<View> withText(View root, CharSequence text) {
        ArrayList<View> found = new ArrayList<>();
        // Content descriptions also count, and matching is case-insensitive containment.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    static void tap(Activity activity, int text) {
        tap(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** Taps the view showing this text, or the nearest parent that takes clicks. */
    static void tap(View root, CharSequence text) {
        // The first match is used; with no match get(0) throws.
        View view = withText(root, text).get(0);
        // Climbs parents until one has a click listener. If none does before the root, the cast or
        // the null parent throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
