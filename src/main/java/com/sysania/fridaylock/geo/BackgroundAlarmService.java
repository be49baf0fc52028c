/*
 * Runs a 30-second check loop on its own HandlerThread. Each pass reschedules the AlarmReceiver
 * alarm if the alarm looks idle, then sleeps and starts another pass until the stop flag is set.
 * On destroy the service sets that flag and calls App's reconnectAlarmService. The returned binder
 * has no methods of its own.
 */
package com.sysania.fridaylock.geo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.utils.Logger;

public class BackgroundAlarmService extends Service {
    private static final String TAG = BackgroundAlarmService.class.getSimpleName();

    private final IBinder binder = createBinder();
    private boolean stopped;
    private Handler handler;


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logError(TAG, "CREATED");
        stopped = false;
        handler = createHandler();
        startLoop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logError(TAG, "BINDED");
        return binder;
    }

    public void startLoop() {
        Logger.logError(TAG, "startLoop");
        if (AlarmReceiver.isAlarmIdle()) {
            Logger.logError(TAG, "ALARM IDLE");
            AlarmReceiver.scheduleAlarm(App.getInstance());
        }
        // The sleep blocks only the handler thread. Calling startLoop from inside the runnable
        // posts a fresh runnable instead of nesting stack frames.
        handler.post(() -> {
            SystemClock.sleep(30000);//after half minute will iteration repeat

            if (!stopped) {
                startLoop();
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.logError(TAG, "DESTROY");
        // Set before the reconnect so that the pass now sleeping ends the loop instead of posting
        // another one.
        stopped = true;
        App.getInstance().reconnectAlarmService();
        super.onDestroy();
    }

    private Handler createHandler() {
        // The thread is started before its looper is read, because getLooper waits for a running
        // thread's looper.
        HandlerThread serviceThread = new HandlerThread(BackgroundAlarmService.class.getSimpleName() + "_HandlerThred");
        serviceThread.start();
        return new Handler(serviceThread.getLooper());
    }

    public LoopBinder createBinder() {
        return new LoopBinder();
    }

    class LoopBinder extends Binder {}
}
