/*
 * Hosts EnterCodeScreen, built in each onCreate with this activity and not referenced afterwards.
 */
package com.sysania.fridaylock.views.activities;

import android.os.Bundle;

import com.sysania.fridaylock.presenters.EnterCodeScreen;

public class EnterCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new EnterCodeScreen(this);
    }
}
