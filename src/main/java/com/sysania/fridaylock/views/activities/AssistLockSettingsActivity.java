/*
 * Hosts AssistLockSettingsPresenter for one lock. The start helper packs the Lock into the intent
 * under "extraLock", and onCreate reads it back and hands it with the activity to the presenter.
 * Results from activities started here go on to GeoLauncher.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.AssistLockSettingsPresenter;

public class AssistLockSettingsActivity extends BaseActivity {

    public static void start(Context context, Lock lock) {
        Intent starter = new Intent(context, AssistLockSettingsActivity.class);
        starter.putExtra("extraLock", lock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock stays null when there is no intent or no "extraLock" extra, and the presenter
        // then receives that null.
        Lock lock = getIntent() == null || !getIntent().hasExtra("extraLock") ? null
                : (Lock) getIntent().getParcelableExtra("extraLock");
        new AssistLockSettingsPresenter(this, lock);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location-settings answer of the permission gate the presenter launches.
        GeoLauncher.onPermissionResult(requestCode, resultCode, data);
    }
}
