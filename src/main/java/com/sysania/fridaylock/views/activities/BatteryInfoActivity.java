/*
 * Thin host screen: after the BaseActivity setup it builds a BatteryInfoScreen with itself and
 * keeps no reference to it.
 */
package com.sysania.fridaylock.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.BatteryInfoScreen;

public class BatteryInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BatteryInfoScreen(this);
    }
}
