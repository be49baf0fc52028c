/*
 * Sets up process-wide services when the app starts: it records the first instance, configures
 * Fabric and Firebase analytics with the stored profile, registers runtime receivers and binds
 * BackgroundAlarmService. Static lazy getters hand out one shared settings storage, API client and
 * command object, and initServices creates all three up front. The alarm connection rebinds
 * whenever the service disconnects or the binding dies, so the service stays bound for the life of
 * the process.
 */
package com.sysania.fridaylock.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.a.a.a_2;
import com.sysania.fridaylock.core.callbacks.ServerApi;
import com.sysania.fridaylock.geo.BackgroundAlarmService;
import com.sysania.fridaylock.net.ApiClient;
import com.sysania.fridaylock.net.LockApiClient;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.store.SharedPrefsStorage;
import com.sysania.fridaylock.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    /**
     * Set only by the first onCreate and null before it, so callers of getInstance, such as
     * ReceiverRegistrar, must run after onCreate.
     */
    private static App instance;
    private static SettingsStorage sessionService;
    private static volatile ServerApi coreService;
    private static ApiClient apiClient;
    /**
     * Kept as one field so every rebind reuses the same connection object.
     */
    private ServiceConnection alarmConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.logError("BackgroundAlarmService", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logError("BackgroundAlarmService", "onServiceDisconnected");
            // Rebinding here keeps the service bound after it crashes or is killed, without
            // waiting for another app start.
            bindAlarmService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Logger.logError("BackgroundAlarmService", "onBindingDied");
            bindAlarmService();
        }

    };

    /**
     * Created on the first call and reused on later calls.
     */
    public static SettingsStorage getSessionService() {
        if (sessionService == null) {
            sessionService = new SharedPrefsStorage();
        }
        return sessionService;
    }

    public static ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new LockApiClient();
        }
        return apiClient;
    }

    /**
     * Synchronized, together with the volatile field, so that threads racing on the first call
     * still share one LockCommands.
     */
    public static synchronized ServerApi getCoreService() {
        if (coreService == null) {
            coreService = new LockCommands();
        }
        return coreService;
    }

    /**
     * Calls the getters only to create the shared objects early; the return values are not needed.
     */
    public static void initServices() {
        getApiClient();
        getSessionService();
        getCoreService();
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }

        Fabric.with(new Fabric.Builder(this)
                .kits(new a_2(), new com.a.a.a.a_2())
                .debuggable(true)
                .build());

        // Order matters: ReceiverRegistrar reaches the app through getInstance, so the instance
        // must be assigned above before this runs.
        setupAnalytics();
        ReceiverRegistrar.registerReceivers();
        bindAlarmService();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running, and BIND_NOT_FOREGROUND keeps it
     * from being raised to foreground priority by this binding.
     */
    private void bindAlarmService() {
        sm.euzee.github.com.servicemanager.c.a(this, () -> bindService(new Intent(this, BackgroundAlarmService.class), alarmConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND), true);
    }

    /**
     * Tags analytics with the username and display name read from the stored profile, then passes
     * the same two values to a_2.
     */
    private void setupAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String username = getSessionService().getProfile().getUsername();
        String name = getSessionService().getProfile().getName();
        firebaseAnalytics.setUserId(username);
        firebaseAnalytics.setUserProperty("user_name", name);
        a_2.a(username);
        a_2.b(name);
    }

    public void reconnectAlarmService() {
        bindAlarmService();
    }
}
