/*
 * Recalibration screen for a lock. start packs the lock as "extraLock". onCreate cancels pending
 * core-service work and shows a PairingFragment that receives all the intent's extras as its
 * arguments. Finishing disconnects the shared ConnectionManager.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.fragments.PairingFragment;

public class RecalibrateLockActivity extends AppCompatActivity {

    public static void start(Context context, Lock lock) {
        Intent starter = new Intent(context, RecalibrateLockActivity.class);
        starter.putExtra("extraLock", lock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getCoreService().cancelPending();

        PairingFragment fragment = new PairingFragment();
        fragment.setArguments(getIntent().getExtras());
        // replace puts a fresh PairingFragment in the content area on every create, including
        // after a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void finish() {
        // Runs on every finish call, before the activity starts closing.
        ConnectionManager.getInstance().disconnect();
        super.finish();
    }
}
