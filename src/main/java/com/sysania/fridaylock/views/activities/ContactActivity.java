/*
 * Shows a ScreenFragment that fills the content area and receives the launching intent's extras as
 * its arguments.
 */
package com.sysania.fridaylock.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.views.fragments.ScreenFragment;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation. After a restore the fragment manager brings back the fragment
        // already added, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ScreenFragment fragment = new ScreenFragment();
            fragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
