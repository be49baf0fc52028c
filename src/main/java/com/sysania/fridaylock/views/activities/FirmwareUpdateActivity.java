/*
 * Firmware update screen. It keeps the screen on, dimmed, with a wake lock capped at one hour
 * while FirmwareUpdatePresenter runs. Back is routed to the presenter's cancel action. Every
 * finish stops the presenter and drops the shared ConnectionManager connection, and onDestroy
 * releases the wake lock if it is still held.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.FirmwareUpdatePresenter;

public class FirmwareUpdateActivity extends BaseActivity {

    private PowerManager.WakeLock wakeLock;
    private FirmwareUpdatePresenter presenter;

    public static void start(Context context, Lock lock) {
        Intent starter = new Intent(context, FirmwareUpdateActivity.class);
        starter.putExtra("extraLock", lock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, FirmwareUpdateActivity.class.getName());
            // With this timeout the system releases the lock after an hour, even if onDestroy
            // never runs.
            wakeLock.acquire(DateUtils.HOUR_IN_MILLIS);
        }

        presenter = new FirmwareUpdatePresenter(this);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so whether Back leaves the screen depends on the presenter. The
        // null argument stands in for a clicked view.
        presenter.onCancelClick(null);
    }

    @Override
    protected void onDestroy() {
        // The isHeld check skips release once the one-hour timeout has already freed the lock;
        // releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        if (presenter != null) {
            presenter.onStop();
        }
        // Disconnects on every finish call, after the presenter has stopped and before the
        // activity starts closing.
        ConnectionManager.getInstance().disconnect();
        super.finish();
    }
}
