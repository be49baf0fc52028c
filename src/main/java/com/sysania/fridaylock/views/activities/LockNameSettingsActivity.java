/*
 * Screen for editing a lock's names. The two public factories build the same intent carrying the
 * Lock under "extraLock". They differ only in the "FOCUS_ON" extra, "FOCUS_LOCK_NAME" or
 * "FOCUS_PLACE_NAME". onCreate reads the lock back, or null if it is absent, and hands it to
 * LockNameViewModel.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.LockNameViewModel;

public class LockNameSettingsActivity extends BaseActivity {

    public static Intent createLockNameIntent(Context context, Lock lock) {
        return putFocusOn(createIntent(context, lock), "FOCUS_LOCK_NAME");
    }

    public static Intent createPlaceNameIntent(Context context, Lock lock) {
        return putFocusOn(createIntent(context, lock), "FOCUS_PLACE_NAME");
    }

    private static Intent putFocusOn(Intent intent, String focus) {
        // Returns the same intent it was given, so the factories can chain it with createIntent.
        if (intent != null) {
            intent.putExtra("FOCUS_ON", focus);
        }
        return intent;
    }

    private static Intent createIntent(Context context, Lock lock) {
        Intent intent = new Intent(context, LockNameSettingsActivity.class);
        intent.putExtra("extraLock", lock);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock is null when there is no intent or no "extraLock" extra. The view model then
        // receives that null.
        Lock lock = getIntent() == null || !getIntent().hasExtra("extraLock") ? null
                : (Lock) getIntent().getParcelableExtra("extraLock");

        new LockNameViewModel(this, lock);
    }
}
