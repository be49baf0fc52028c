/*
 * Hosts the Wi-Fi firmware update flow driven by WifiFirmwarePresenter and holds a dim-screen wake
 * lock while it runs. Back presses become the presenter's next action. finish stops the presenter
 * and disconnects the shared ConnectionManager before the activity closes, and onDestroy releases
 * the wake lock.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.WifiFirmwarePresenter;

public class WifiFirmwareUpdateActivity extends BaseActivity {
    private WifiFirmwarePresenter presenter;
    private PowerManager.WakeLock wakeLock;

    public static void start(Context context, Lock lock) {
        Intent intent = new Intent(context, WifiFirmwareUpdateActivity.class);
        intent.putExtra("extraLock", lock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK,
                    FirmwareUpdateActivity.class.getName());
            // The timeout is 1000 * 60 * 60 = 3,600,000 ms, one hour; after that the lock releases
            // itself even if onDestroy never runs.
            wakeLock.acquire(1000l * 60 * 60);
        }

        presenter = new WifiFirmwarePresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a presenter present, back does not close the screen directly; the presenter's
        // next-click handler decides, called with null as its argument.
        if (presenter != null) {
            presenter.onNextClick(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // isHeld prevents releasing a lock that has already timed out.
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
        // The connection is dropped whether or not a presenter exists.
        ConnectionManager.getInstance().disconnect();
        super.finish();
    }
}
