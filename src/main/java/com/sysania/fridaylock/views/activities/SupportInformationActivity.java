/*
 * Activity that hands its screen to a SupportPresenter with itself as host; the presenter object
 * is not kept in a field.
 */
package com.sysania.fridaylock.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.SupportPresenter;

public class SupportInformationActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SupportPresenter(this);
    }
}
