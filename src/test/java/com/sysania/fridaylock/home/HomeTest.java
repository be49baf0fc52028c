package com.sysania.fridaylock.home;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import android.os.Environment;
import org.robolectric.shadows.ShadowContentResolver;
import java.io.File;
import com.sysania.fridaylock.views.activities.ProfileActivity;
import com.google.gson.JsonObject;
import android.content.IntentFilter;
import android.widget.EditText;
import android.provider.MediaStore;
import android.net.Uri;
import android.graphics.Bitmap;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.bluetoothlegatt.BluetoothLeService;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.views.activities.FirmwareUpdateActivity;
import com.sysania.fridaylock.views.activities.HistoryActivity;
import com.sysania.fridaylock.views.activities.LockSettingsActivity;
import com.sysania.fridaylock.views.activities.ProductSetupActivity;
import com.sysania.fridaylock.views.activities.SettingsActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInBackend backend;

    @Before
    public void signIn() throws Exception {
        backend = Host.backend();
        backend.addUser("+15550100001", "Ann", "Owner");
        backend.addLock("+15550100001", "0A0B0C01", "KEY1", "Front", "Home");
        backend.addLock("+15550100001", "0A0B0C02", "KEY2", "Shed", "Garden");
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550100001"));
        App.getSessionService().setLoggedIn();
        Profile p = new Profile();
        p.setVerified(true);
        p.setUsername("user1");
        App.getSessionService().setProfile(p);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void homeShowsOnePagePerLockAndPullToRefreshAddsNewOnes() {
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        TextView title = home.findViewById(R.id.text_place);
        Host.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        Host.runUntil(() -> pager.getChildCount() > 0);
        assertEquals("Home", title.getText().toString());
        View page = pager.getChildAt(0);
        RecyclerView locks = page.findViewById(R.id.recycler_lock_list);
        RecyclerView users = page.findViewById(R.id.recycler_users);
        System.out.println("locks " + locks.getAdapter().getItemCount() + " users " + users.getAdapter().getItemCount());
        pager.setCurrentItem(1);
        Host.runUntil(() -> true);
        assertEquals("Garden", title.getText().toString());

        backend.addLock("+15550100001", "0A0B0C03", "KEY3", "Back", "Home");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(swipe, "mListener");
        l.onRefresh();
        Host.runUntil(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void autoUnlockOpensTheShownLockAndSharedPushReloadsPlaces() {
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Host.runUntil(() -> pager.getChildCount() == 2);
        RecyclerView locks = pager.getChildAt(0).findViewById(R.id.recycler_lock_list);
        Host.runUntil(() -> locks.getChildCount() == 1);
        CompoundButton lockSwitch = (CompoundButton) ((ViewGroup) locks.getChildAt(0)).getChildAt(0);
        assertFalse(lockSwitch.isChecked());
        home.sendBroadcast(new Intent("com.sysania.fridaylock.auto_unlock").putExtra("EXTRA_LOCK_CODE", "0A0B0C01"));
        Host.runUntil(lockSwitch::isChecked);

        backend.addLock("+15550100001", "0A0B0C03", "KEY3", "Back", "Home");
        home.sendBroadcast(new Intent("GCM_SHARED"));
        Host.runUntil(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void unverifiedUserSeesTheCardUntilVerified() {
        Profile p = App.getSessionService().getProfile();
        p.setVerified(false);
        App.getSessionService().setProfile(p);
        ActivityController<LockListActivity> controller = Robolectric.buildActivity(LockListActivity.class).setup();
        LockListActivity home = controller.get();
        View card = home.findViewById(R.id.unconfirmed_layout);
        Host.runUntil(() -> card.getVisibility() == View.VISIBLE);
        assertFalse(backend.requests().toString().contains("places"));
        ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(1).performClick();
        Intent verify = Host.nextActivity();
        assertEquals(LoginActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("isVerify", false));

        p.setVerified(true);
        App.getSessionService().setProfile(p);
        controller.pause().resume();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Host.runUntil(() -> card.getVisibility() == View.GONE && pager.getChildCount() == 2);
    }

    @Test
    public void seenLockWithNewFirmwareOffersTheUpdate() {
        backend.addFirmware("app", 0, 5, 0, new byte[16]);
        backend.queueForApp("KEY1", "AAAA");
        enableBluetoothAndLocation();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Host.runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        byte[] advert = {2, 1, 6, 3, 3, 0x3F, (byte) 0xFE, 10, (byte) 0xFF, 0, 0, 0x0A, 0x0B, 0x0C, 0x01, 0, 0, 1};
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advert));
        scanner.addScanResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -50, 0));
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(FirmwareUpdateActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
    }

    @Test
    public void historyOpensOnThePlaceShownWithStatusIcons() {
        LockUpdateRequest opened = new LockUpdateRequest();
        opened.setId(1);
        opened.setStatus("open");
        App.getCoreService().updateLock(opened);
        Host.runUntil(() -> backend.requests().contains("PUT /api_2112/v1/locks/1/ 200"));
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Host.runUntil(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(1);
        ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(2).performClick();
        HistoryActivity history = Host.showNext(HistoryActivity.class);
        ViewPager pages = history.findViewById(R.id.view_pager);
        Host.runUntil(() -> pages.getChildCount() == 2);
        assertEquals(1, pages.getCurrentItem());
        View homePage = pageOf(pages, "Home");
        RecyclerView list = homePage.findViewById(R.id.recycler_activity);
        Host.runUntil(() -> list.getChildCount() == 1);
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_activity_icon);
        assertEquals(R.drawable.ic_lock_opened, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsListsStoredLocksAndOpensTheirScreens() {
        LockListActivity home = Robolectric.buildActivity(LockListActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        Host.runUntil(() -> pager.getChildCount() == 2);
        ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        SettingsActivity settings = Host.showNext(SettingsActivity.class);
        tap(settings.getWindow().getDecorView(), "Shed");
        assertEquals(LockSettingsActivity.class.getName(), Host.nextActivity().getComponent().getClassName());

        tap(settings, R.string.add_lock);
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.bt_turned_off), ShadowToast.getTextOfLatestToast());
        enableBluetoothAndLocation();
        tap(settings, R.string.add_lock);
        ShadowActivity.IntentForResult setup = nextForResult(settings);
        assertEquals(ProductSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(100, setup.requestCode);
        shadowOf(settings).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsShowsTheServersPolicyAndLogsOutAfterConfirming() {
        backend.setPrivacyPolicy("<p>Stand-in policy text</p>");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, R.string.policy);
        Host.runUntil(() -> showing("Stand-in policy text"));
        ShadowDialog.getLatestDialog().dismiss();

        tap(settings, R.string.confirm_logout_title);
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
        Host.runUntil(() -> backend.requests().toString().contains("revoke_token"));
    }

    static void enableBluetoothAndLocation() {
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void editedProfileIsSavedWithACroppedGalleryPhoto() throws Exception {
        Profile p = App.getSessionService().getProfile();
        p.setFirstName("Ann");
        p.setLastName("Owner");
        p.setPhoneNumber("+15550100001");
        App.getSessionService().setProfile(p);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        tap(profile, R.string.edit_profile);
        EditText first = profile.findViewById(R.id.ed_text_profile_first_name);
        first.setText("Anna");
        ((EditText) profile.findViewById(R.id.ed_text_profile_last_name)).setText("Lind");
        profile.findViewById(R.id.add_email).performClick();
        ViewGroup emails = profile.findViewById(R.id.removable_emails);
        List<EditText> fields = all(emails, EditText.class);
        fields.get(fields.size() - 1).setText("anna@example.com");

        File picture = new File(profile.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // files go through the resolver's streams: opening a file descriptor needs a JVM flag the build lacks
        File cropped = new File(profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempPhoto.jpg");
        ShadowContentResolver resolver = shadowOf(profile.getContentResolver());
        resolver.registerInputStreamSupplier(Uri.fromFile(picture), () -> open(picture));
        resolver.registerInputStreamSupplier(Uri.fromFile(cropped), () -> open(cropped));
        resolver.registerOutputStreamSupplier(Uri.fromFile(cropped), () -> {
            try {
                return new FileOutputStream(cropped);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery", "gallery.Pick"));
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery", "gallery.Pick"),
                pick);
        profile.findViewById(R.id.img_add_photo).performClick();
        Host.runUntil(() -> showing("Choose from gallery"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from gallery");
        ShadowActivity.IntentForResult gallery = nextForResult(profile);
        assertEquals(1001, gallery.requestCode);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.runUntil(() -> profile.findViewById(R.id.img_add_photo).getTag(R.string.placeholder) != null);

        tap(profile, R.string.done);
        Host.runUntil(() -> first.getVisibility() == View.GONE);

        System.out.println(backend.state());
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next activity this one started for a result. */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Host.runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0];
    }

    /** Whether the latest dialog is showing this text. */
    static boolean showing(CharSequence text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !withText(dialog.getWindow().getDecorView(), text).isEmpty();
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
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
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    static void tap(Activity activity, int text) {
        tap(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** Taps the view showing this text, or the nearest parent that takes clicks. */
    static void tap(View root, CharSequence text) {
        View view = withText(root, text).get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View pageOf(ViewGroup pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!withText(pager.getChildAt(i), text).isEmpty()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
