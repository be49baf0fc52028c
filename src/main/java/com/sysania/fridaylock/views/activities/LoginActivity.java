/*
 * Login screen hosting LoginViewModel. createIntent adds the default scan flags from AppUtils when
 * opened from home. Activity results go only to the view model, skipping super.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysania.fridaylock.presenters.LoginViewModel;
import com.sysania.fridaylock.utils.AppUtils;

public class LoginActivity extends BaseActivity {

    private LoginViewModel presenter;

    public static Intent createIntent(Context context,  boolean fromHome) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (fromHome) {
            intent.addFlags(AppUtils.getDefaultScanFlags());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginViewModel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers results that arrive before the view model exists.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
