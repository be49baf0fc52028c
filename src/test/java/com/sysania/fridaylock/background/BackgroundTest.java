/*
 * Drives the app's background entry points under Robolectric and then inspects the shadow alarm
 * manager, job scheduler, notification manager and broadcast log. It sends broadcasts and starts
 * services directly to do so. The static helpers set up state through the app's own session and
 * preference code: a synced lock, and auto-unlock turned on for it. Tests that need a server take
 * a backend from Host and keep it in a field so tearDown stops it whatever the outcome. Each
 * broadcast is followed by idling the main looper, because Robolectric queues receivers there and
 * runs them only then.
 */
package com.sysania.fridaylock.background;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.gcm.FcmInstanceIDListenerService;
import com.sysania.fridaylock.gcm.FcmListenerService;
import com.sysania.fridaylock.geo.AlarmReceiver;
import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.geo.GeofenceTransitionsIntentService;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Android starts without a screen — boot, install referrer, push, the alarm loop. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless a test started a server; tearDown relies on that to know whether there is
     * anything to stop.
     */
    private StandInBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Play services present on the device (push needs them; Robolectric has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Applied only to the push-token test through its Config annotation; the other tests see
         * Robolectric's default availability.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reporting success lets the push code take the path it takes on a device with Play
            // services installed.
            return ConnectionResult.SUCCESS;
        }
    }

    /** A lock of the user's places, as the last sync stored it. */
    static void syncedLock(String code, String lockType, int id) {
        // The code and lock type are pasted into the JSON between quotes without escaping, so they
        // must hold no quote or backslash.
        App.getSessionService().setPlaces(GsonHolder.getGson().<List<Place>>fromJson("[{\"place_name\":\"Home\",\"locks\":[{\"id\":"
                + id + ",\"code\":\"" + code + "\",\"name\":\"Front door\",\"lock_type\":\"" + lockType + "\",\"type\":\"owner\"}]}]",
                Place.getListTokenType()));
    }

    /** A synced lock with auto-unlock on and a stored position, its enter fence armed (the user is away). */
    static void autoUnlockLock(String code, String lockType, int id) {
        syncedLock(code, lockType, id);
        AppUtils.setAutoUnlock(code, true);
        AppUtils.updateGeoLock(new GeoLockModel(code, 52.52, 13.405, false));
    }

    /**
     * Peek reads the next alarm and leaves it in the shadow's list; get reads it and removes it,
     * which later assertions depend on.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run only when the main looper is idled, so the state checked after this call
        // already includes their work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootRestartsTrackingOnlyWithPermissionAndAutoUnlockLocks() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Peek is used so that a stray alarm from this first boot would still be seen by the next
        // checks.
        assertNull(alarms().peekNextScheduledAlarm());                  // no auto-unlock lock
        autoUnlockLock("AA01", "physical", 1);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(alarms().peekNextScheduledAlarm());                  // location permission denied
        // Both permissions are granted, so the third boot is the only one allowed to schedule.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Exact equality needs the clock to stand still between the receiver scheduling the alarm
        // and this read, 35 s ahead of it.
        assertEquals(SystemClock.elapsedRealtime() + 35000, alarm.triggerAtTime);
    }

    @Test
    public void alarmQueuesLocationCheckAndRearmsIn40sWhileAutoUnlockLocksExist() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        autoUnlockLock("AA01", "physical", 1);
        // An explicit intent to the receiver class imitates the alarm firing, rather than an
        // action any receiver could match.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must belong to the geofence service: the alarm hands its location
        // check to the job scheduler instead of doing it inline.
        assertEquals(GeofenceTransitionsIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // getNextScheduledAlarm consumes this 40 s alarm, so the empty list checked at the end
        // means the second run scheduled nothing new.
        assertEquals(SystemClock.elapsedRealtime() + 40000, alarms().getNextScheduledAlarm().triggerAtTime);
        GeoManager.getInstance().removeLock("AA01");                    // auto-unlock turned off: the loop ends
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void installReferrerCodeIsOfferedOnWelcome() throws Exception {
        backend = Host.backend();
        // The referrer extra is percent-encoded, as the store delivers it; the welcome screen must
        // come up with the code from it.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "code%3DHXQ4PZ7K%26utm_source%3Dinvite");
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.widget.TextView input = welcome.findViewById(com.sysania.fridaylock.R.id.ed_text_enter_code);
        // The code may be filled in after setup returns, so the test waits on the field instead of
        // reading it once.
        Host.runUntil(() -> "HXQ4PZ7K".equals(input.getText().toString()));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void newPushTokenIsSentToServer() throws Exception {
        backend = Host.backend();
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550001111"));
        // Flags 0 and start id 1 are what a first start by the system would pass.
        Robolectric.buildService(FcmInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String token = com.google.firebase.iid.FirebaseInstanceId.a().e();
        // The upload runs off the main thread, so the test waits until the server's first session
        // has gained a pushToken.
        Host.runUntil(() -> backend.state().getAsJsonArray("sessions").get(0).getAsJsonObject().has("pushToken"));
        // The stored token must equal the value read from the Firebase instance after the service
        // ran.
        assertEquals(token, backend.state().getAsJsonArray("sessions").get(0).getAsJsonObject().get("pushToken").getAsString());
    }

    @Test
    public void pushMessageRefreshesProfileAndNotifies() throws Exception {
        backend = Host.backend();
        backend.addUser("+15550001111", "Ada", "Lovelace");
        App.getSessionService().setHeaderToken("Bearer " + backend.loginAs("+15550001111"));
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("event", "profile_changed").putExtra("message", "Ada shared a lock");
        Robolectric.buildService(FcmListenerService.class, push).create().startCommand(0, 1);
        // The profile broadcast is awaited first; the shared broadcast and the notification are
        // checked only after it.
        Host.runUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "PROFILE_BROADCAST".equals(i.getAction())));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "GCM_SHARED".equals(i.getAction())));
        // Notification id 1 is the id the push service must post under; the channel id matters
        // because newer Android versions drop notifications without a known channel.
        android.app.Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("friday_channel_id", shown.getChannelId());
        assertEquals("Ada shared a lock", shadowOf(shown).getContentText());
    }
}
