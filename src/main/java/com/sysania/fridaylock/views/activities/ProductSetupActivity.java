/*
 * Product setup screen. On create it cancels pending work in the core service, then shows a
 * StatusFragment that fills the content area. Finishing the screen also drops the shared
 * ConnectionManager connection.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.views.fragments.StatusFragment;

public class ProductSetupActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProductSetupActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancels the core service's pending work before the setup fragment is shown.
        App.getCoreService().cancelPending();

        // replace rather than add, so a restored instance swaps in a fresh StatusFragment instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new StatusFragment())
                .commit();
    }

    @Override
    public void finish() {

        super.finish();

        // Unlike the lock flows, the disconnect runs after super.finish.
        ConnectionManager.getInstance().disconnect();
    }
}
