/*
 * Time zone screen activity: createIntent puts the Lock under the extraLock key, and onCreate
 * builds a TimezonePresenter with this activity as host.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.TimezonePresenter;

public class TimeZoneActivity extends BaseActivity {
    /**
     * putExtra accepts the Lock only because it is Parcelable or Serializable.
     */
    public static Intent createIntent(Context context, Lock lock) {
        Intent intent = new Intent(context, TimeZoneActivity.class);
        intent.putExtra("extraLock", lock);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new TimezonePresenter(this);
    }
}
