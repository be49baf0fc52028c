/*
 * One activity with two picker modes. Recurring intents carry EXTRA_VALUE set to RECURRING plus
 * day and start/end extras, while restricted intents carry only start and end extras. onCreate
 * reads the tag and builds the matching presenter.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.RecurringTimePickerPresenter;
import com.sysania.fridaylock.presenters.RestrictedTimePickerPresenter;

public class TimePickerActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, TimePickerActivity.class);
        i.putExtra("EXTRA_VALUE", "RECURRING");
        return i;
    }

    /**
     * Builds on createIntent so the RECURRING tag is present; the values are stored as strings
     * under recurring_days, recurring_start and recurring_end.
     */
    public static Intent createRecurringIntent(Context context, String recurringDays,
                                               String recurringStart, String recurringEnd) {
        Intent i = createIntent(context);
        i.putExtra("recurring_days", recurringDays);
        i.putExtra("recurring_start", recurringStart);
        i.putExtra("recurring_end", recurringEnd);
        return i;
    }

    /**
     * Sets no EXTRA_VALUE tag, so an intent built here opens the restricted picker.
     */
    public static Intent createBaseIntent(Context context) {
        return new Intent(context, TimePickerActivity.class);
    }

    public static Intent createRestrictedIntent(Context context, String restrictedStart,
                                                String restrictedEnd) {
        Intent i = createBaseIntent(context);
        i.putExtra("restricted_start", restrictedStart);
        i.putExtra("restricted_end", restrictedEnd);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the tag, or with any other value, falls through to the restricted
        // presenter; hasExtra keeps equals from running on a missing extra.
        if (getIntent().hasExtra("EXTRA_VALUE") && getIntent().getStringExtra("EXTRA_VALUE")
                .equals("RECURRING")) {
            new RecurringTimePickerPresenter(this);
        } else {
            new RestrictedTimePickerPresenter(this);
        }
    }
}
