/*
 * Sign-up screen. createIntent builds a plain intent, and onCreate hands the activity to
 * SignUpPresenter, which is kept in a field. Back only calls the superclass.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysania.fridaylock.presenters.SignUpPresenter;

public class SignUpActivity extends BaseActivity {

    private SignUpPresenter presenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, SignUpActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SignUpPresenter(this);
    }

    @Override
    public void onBackPressed() {
        // Calls only the superclass, so Back behaves as it does in BaseActivity.
        super.onBackPressed();
    }
}
