/*
 * Wi-Fi setup activity that reconnects the app's alarm service and then shows a ControllerFragment
 * filling the content view. The launch extras become the fragment's arguments when a Lock is
 * present. It extends AppCompatActivity directly rather than BaseActivity, and finish disconnects
 * the shared ConnectionManager.
 */
package com.sysania.fridaylock.views.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.fragments.ControllerFragment;

@SuppressLint("Registered")
public class WifiSetupActivity extends AppCompatActivity {


    public static void start(Context context, Lock lock) {
        Intent intent = new Intent(context, WifiSetupActivity.class);
        intent.putExtra("extraLock", lock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().reconnectAlarmService();
        // The fragment manager re-adds fragments after recreation, so adding only on a fresh start
        // avoids a second ControllerFragment.
        if (savedInstanceState == null) {
            ControllerFragment fragment = new ControllerFragment();
            // All extras become the fragment's arguments, not only extraLock.
            if (getIntent() != null && getIntent().hasExtra("extraLock")) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().
                    beginTransaction().
                    add(android.R.id.content, fragment).
                    commit();
        }
    }

    @Override
    public void finish() {
        ConnectionManager.getInstance().disconnect();
        super.finish();
    }
}
