/*
 * History screen. The start helper passes an int place position under EXTRA_CURRENT_PLACE.
 * onCreate builds a HistoryPresenter with the activity and does not read that extra itself.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.HistoryPresenter;

public class HistoryActivity extends BaseActivity {
    private static final String EXTRA_CURRENT_PLACE = "EXTRA_CURRENT_PLACE";

    /**
     * currentPlacePosition is stored as an int extra, so the receiver reads it with getIntExtra
     * and a default.
     */
    public static void start(Context context, int currentPlacePosition) {
        Intent starter = new Intent(context, HistoryActivity.class);
        starter.putExtra(EXTRA_CURRENT_PLACE, currentPlacePosition);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HistoryPresenter(this);
    }
}
