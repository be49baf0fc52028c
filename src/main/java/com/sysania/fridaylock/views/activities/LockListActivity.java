/*
 * Lock list screen that forwards lifecycle events to LockListPresenter. Each resume pushes whether
 * a product has been added, read from the session service. Stop refreshes the locks, destroy stops
 * listening, and activity results go straight to the presenter.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.presenters.LockListPresenter;
import com.sysania.fridaylock.utils.AppUtils;

public class LockListActivity extends BaseActivity {

    private LockListPresenter presenter;

    public static Intent createIntent(Context context, boolean fromHome) {
        Intent intent = new Intent(context, LockListActivity.class);
        // When opened from home, the default scan flags from AppUtils are added. Otherwise this is
        // a plain launch intent.
        if (fromHome) {
            intent.addFlags(AppUtils.getDefaultScanFlags());
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new LockListPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (presenter != null) {
            // Runs on every resume, including the first one after onCreate, so the presenter sees
            // the current product state each time the screen returns.
            presenter.updateLockState(App.getSessionService().isProductAdded());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No super call and no null check: results reach only the presenter, which onCreate sets.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            // Runs before super.onStop, each time the screen leaves view.
            presenter.refreshLocks();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stopListening();
        }

        super.onDestroy();
    }

}
