/*
 * Settings screen hosting SettingsPresenter. Places are reloaded on every resume, including the
 * first one after onCreate. Activity results go first to super, then to the presenter.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.SettingsPresenter;

public class SettingsActivity extends BaseActivity {

    private SettingsPresenter presenter;

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SettingsPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, not only on first display.
        presenter.loadPlaces();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, so the presenter gets the result after the base handling.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
