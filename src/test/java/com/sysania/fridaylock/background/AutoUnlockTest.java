package com.sysania.fridaylock.background;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.Geofence;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockDetailsBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.GeoScanService;
import com.sysania.fridaylock.geo.GeofenceTransitionsIntentService;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.LockSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-unlock by geofence — enabling it on the lock's settings screen, and a geofence entry. */
@RunWith(RobolectricTestRunner.class)
public class AutoUnlockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real location manager; its provider switches and simulated fixes are what the
     * app sees.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private StandInBackend backend;

    @After
    public void tearDown() {
        // Only the two server tests set backend; the others leave it null.
        if (backend != null) {
            backend.stop();
        }
    }

    private void locationOn() {
        // Turns on both GPS and network. The last test toggles only the network provider, and that
        // alone switches location off and on again.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A 20 m accuracy and the current time, so each call inside a runUntil loop makes a fresh
        // fix.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void tapAutoUnlock(LockSettingsActivity screen) {
        // The binding is taken from the first child of the content view, where the screen's layout
        // is inflated.
        LockDetailsBinding binding = DataBindingUtil.getBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // The click is performed on the container inside autoUnlockSwitch, not on the switch view
        // itself.
        binding.autoUnlockSwitch.findViewById(R.id.container).performClick();
    }

    /** The intent Play services sends for a geofence transition of the lock's fence. */
    private static Intent geofenceEvent(String code, int transition, Location where) {
        // The fence is centred on 52.52, 13.405 with a 200 m radius. The entry point 52.5205 used
        // below lies about 56 m north of the centre, inside the fence. The request id is the lock
        // code.
        Geofence fence = new Geofence.Builder().setRequestId(code).setCircularRegion(52.52, 13.405, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        ArrayList<byte[]> fences = new ArrayList<>();
        // Fences travel as SafeParcelable bytes, the form the geofence_list extra holds.
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
        return new Intent(RuntimeEnvironment.getApplication(), GeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", where);
    }

    /** Android binds GeoScanService when the transitions service asks for it. */
    private void scanServiceBindable() {
        // A real GeoScanService is created and its binder registered, so a bindService call for
        // that intent connects to this instance.
        GeoScanService service = Robolectric.buildService(GeoScanService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GeoScanService.class),
                new ComponentName(app, GeoScanService.class), service.onBind(null));
    }

    private void deliver(Intent intent) {
        // Creates the service and starts it once with the intent, using flags 0 and start id 1.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().startCommand(0, 1);
    }

    private Notification geoNotification(String code) {
        // Looked up by tag (the lock code) and id 1002; null until it has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code, 1002);
    }

    @Test
    public void enablingAutoUnlockWithLocationOffOpensSettingsThenStoresTheLockPosition() {
        // No backend is started: this test checks only the stored position and settings.
        BackgroundTest.syncedLock("AA01", "physical", 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions and the battery exemption are given up front, which leaves location off as
        // the one missing prerequisite, so the tap leads to the location settings screen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityController<LockSettingsActivity> screen = Robolectric.buildActivity(LockSettingsActivity.class,
                new Intent(app, LockSettingsActivity.class).putExtra("extraLock", AppUtils.findLockByCode("AA01"))).setup();
        tapAutoUnlock(screen.get());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextActivity().getAction());
        locationOn();                                               // the user turns location on and comes back
        // Pause then resume runs the screen's lifecycle again, now with location enabled.
        screen.pause().resume();
        Host.runUntil(() -> {
            // A fix is simulated every round, since it is not known in which round the app starts
            // listening.
            locations.simulateLocation(at(52.52, 13.405));
            return AppUtils.findGeoLockByCode("AA01") != null;
        });
        GeoLockModel stored = AppUtils.findGeoLockByCode("AA01");
        // The stored latitude is that of the simulated fix, to within 1e-9 degrees.
        assertEquals(52.52, stored.getLatitude(), 1e-9);
        assertTrue(stored.isExitEvent());                               // at the lock: the exit fence is armed
        assertTrue(App.getSessionService().getLockSettings("AA01").isAutoUnlock());
    }

    @Test
    public void geofenceEntryOpensVirtualLockOnServerAndNotifies() throws Exception {
        backend = Host.backend();
        int id = backend.addLock("+15550001111", "VV01", "key-v", "Garage", "Home");
        // The token is set directly; this login sends no phone key.
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550001111"));
        // The lock is stored locally as virtual, under the id the backend gave it, which ties the
        // local record to the server's.
        BackgroundTest.autoUnlockLock("VV01", "virtual", id);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationOn();
        scanServiceBindable();
        deliver(geofenceEvent("VV01", Geofence.GEOFENCE_TRANSITION_ENTER, at(52.5205, 13.405)));
        // A virtual lock is opened on the server: the status of the first lock in the backend
        // state changes to geoopen.
        Host.runUntil(() -> "geoopen".equals(backend.state().getAsJsonArray("locks").get(0).getAsJsonObject().get("status").getAsString()));
        // The null guard is there because the notification may not be posted yet when the status
        // changes.
        Host.runUntil(() -> geoNotification("VV01") != null
                && shadowOf(geoNotification("VV01")).getContentText().toString().equals(app.getString(R.string.unlock_event, "Front door")));
        assertTrue(AppUtils.findGeoLockByCode("VV01").isExitEvent());  // inside: the exit fence is armed next
    }

    @Test
    public void geofenceEntryOpensLockInReachOverBle() throws Exception {
        backend = Host.backend();
        backend.addUser("+15550001111", "Ann", "Owner");
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550001111"));
        StandInLock lock = new StandInLock("0A0B0C11", 100);
        backend.addLock("+15550001111", lock.code(), lock.publicKey(), "Front door", "Home");
        // Runs first so that the phone's key pair exists before its public key is read.
        App.getCoreService();
        // The lock is given the phone's public key under id 1, so the phone has a key at the lock.
        lock.addKey(1, CryptoManager.getInstance().getPublicKey());
        lock.putInReach();
        PlacesResponse places = new PlacesResponse();                   // the app's last sync of the user's locks
        // A real sync through the core service, awaited through the response's success flag.
        App.getCoreService().requestPlaces(places, true);
        Host.runUntil(places::getSuccess);
        // Auto-unlock and the lock's position are set directly, skipping the settings screen that
        // the first test covers.
        AppUtils.setAutoUnlock(lock.code(), true);
        AppUtils.updateGeoLock(new GeoLockModel(lock.code(), 52.52, 13.405, false));
        scanServiceBindable();
        deliver(geofenceEvent(lock.code(), Geofence.GEOFENCE_TRANSITION_ENTER, at(52.5205, 13.405)));
        // Three waits in order: the lock opens over BLE, the server records geoopen, then the
        // notification is posted.
        Host.runUntil(lock::isOpen);
        // The whole state is serialized and searched, so this matches any lock entry that has the
        // status.
        Host.runUntil(() -> backend.state().toString().contains("\"status\":\"geoopen\""));
        Host.runUntil(() -> geoNotification(lock.code()) != null
                && shadowOf(geoNotification(lock.code())).getContentText().toString().equals(app.getString(R.string.unlock_event, "Front door")));
    }

    @Test
    public void geofenceEntryWithoutPermissionLocationOrBluetoothNotifiesInstead() {
        // One lock and no backend; each delivery below fails at a different prerequisite.
        BackgroundTest.autoUnlockLock("AA01", "physical", 1);
        scanServiceBindable();
        // The same intent is delivered three times, and one missing prerequisite is supplied
        // between deliveries.
        Intent entry = geofenceEvent("AA01", Geofence.GEOFENCE_TRANSITION_ENTER, at(52.5205, 13.405));
        deliver(entry);                                                 // location permission denied
        // The untagged notification 1002 is read by its title; it is null until posted, hence the
        // guard.
        Host.runUntil(() -> titleOf(1002) != null && titleOf(1002).equals(app.getString(R.string.location_permission)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deliver(entry);                                                 // location settings off
        // No null guard here: the notification from the first delivery is still there, and its
        // title changes to service_unavailable.
        Host.runUntil(() -> titleOf(1002).equals(app.getString(R.string.service_unavailable)));
        locationOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        deliver(entry);                                                 // Bluetooth off
        // With Bluetooth off, the result is the notification tagged with the lock code, not the
        // untagged one.
        Host.runUntil(() -> geoNotification("AA01") != null);
        assertEquals(app.getString(R.string.geo_event_description), shadowOf(geoNotification("AA01")).getContentText());
    }

    /** Location switched off queues one job that turns auto-unlock off (the lock's position kept); switched on again,
     *  the fences are added and the change told once: the provider receiver runs once per change. */
    @Test
    public void locationSwitchedOffAndOnIsHandledOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationOn();
        BackgroundTest.autoUnlockLock("AA01", "physical", 1);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Idling the main looper runs the provider-change handling before the jobs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        deliver(new Intent(app, GeofenceTransitionsIntentService.class).setAction("ACTION_PROVIDER_DISABLED"));   // the job runs
        Host.runUntil(() -> changes() == 1);                          // the job tells the change when it is done
        assertFalse(App.getSessionService().getLockSettings("AA01").isAutoUnlock());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Re-enabling is handled on the main looper alone: after one idle the count is already 2,
        // with no job and no runUntil.
        assertEquals(2, changes());
        assertEquals(52.52, AppUtils.findGeoLockByCode("AA01").getLatitude(), 1e-9);
    }

    private int changes() {
        // Counts every ACTION_LOCATION_CHANGED broadcast since the test began, so the asserts
        // compare running totals.
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_LOCATION_CHANGED".equals(sent.getAction())) count++;
        }
        return count;
    }

    private String titleOf(int id) {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // String.valueOf turns the CharSequence title into a String; when no notification exists
        // the result is null, not the text "null".
        return shown == null ? null : String.valueOf(shadowOf(shown).getContentTitle());
    }
}
