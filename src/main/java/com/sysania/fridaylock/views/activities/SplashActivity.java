/*
 * Splash screen activity whose screen is driven by a SplashPresenter built with this activity as
 * its host; createIntent gives callers a plain launch intent.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysania.fridaylock.presenters.SplashPresenter;

public class SplashActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SplashPresenter(this);
    }
}
