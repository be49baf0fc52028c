/*
 * Lock settings screen. start passes the Lock as "extraLock", and onCreate reads it back (null if
 * missing) into LockSettingsViewModel. Resume, pause and activity results are forwarded to that
 * view model.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.LockSettingsViewModel;

public class LockSettingsActivity extends BaseActivity {

    private LockSettingsViewModel presenter;

    public static void start(Context context, Lock lock) {
        Intent starter = new Intent(context, LockSettingsActivity.class);
        starter.putExtra("extraLock", lock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lock lock = getIntent() == null || !getIntent().hasExtra("extraLock") ? null
                : (Lock) getIntent().getParcelableExtra("extraLock");

        presenter = new LockSettingsViewModel(this, lock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view model is called after super in both onResume and onPause, so it always sees the
        // activity's own transition already done.
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike resume and pause, there is no null check and no super call here, so results reach
        // only the view model.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
