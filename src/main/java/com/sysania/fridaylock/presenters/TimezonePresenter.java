/*
 * Lets the user choose a new time zone for the lock from the launching intent and pushes the
 * change through a TimeZonePresenter. The list adapter holds the selection: tapping a row updates
 * it and enables the done action, and saving either closes the screen or starts the remote update.
 * When the update completes, the chosen zone id goes back to the caller as an activity result.
 */
package com.sysania.fridaylock.presenters;

import a.a.a.a.a.a_2;
import a.a.a.a.a.c;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.ListBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.HintCallbacks;
import com.sysania.fridaylock.presenters2.TimeZonePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.adapters.TimeZoneAdapter;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.LoadingDialog;

import java.util.TimeZone;

public class TimezonePresenter extends MainThreadHelper {
    private final ScreenHost view;
    private final Lock lock;
    private final TimeZonePresenter updatePresenter;
    private final ListBinding binding;
    private TimeZoneAdapter timezoneAdapter;

    public TimezonePresenter(ScreenHost view) {
        this.view = view;
        binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_timezone);
        // The update callback reads timezoneAdapter, which is only assigned later in setupList; it
        // is expected to fire only after onSaveClick starts an update.
        updatePresenter = TimeZonePresenter.create(new HintCallbacks() {
            @Override
            public void hideProgress() {
                hideUpdatingDialog();
            }

            @Override
            public void showError(String errorMessage) {
                ErrorDialog.showError(view.getHostActivity(), errorMessage);
            }

            @Override
            public void onTimeZoneUpdated() {
                // The result reaches the caller under extra_timezone with RESULT_OK, and both
                // steps run on the main thread.
                postOnMain(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("extra_timezone", timezoneAdapter.getSelectedZoneId());
                    view.getHostActivity().setResult(Activity.RESULT_OK, intent);
                    view.getHostActivity().finish();
                });
            }
        });
        binding.setModel(this);
        // The lock must be read before setupList, which hands its current zone to the adapter.
        lock = getLockFromIntent();
        setupList();
    }

    private void setupList() {
        a_2 divider = new a_2.a_3(view.getHostContext())
                .a(R.dimen.one_px)
                .b(R.dimen.timezone_divider_padding)
                .e(R.color.light_grey)
                .a();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(view.getHostContext()));
        binding.recyclerView.addItemDecoration(divider);
        // Row taps come back to onTimezoneSelected with the tapped position.
        timezoneAdapter = new TimeZoneAdapter(view.getHostContext(), lock.getTimezone(), this::onTimezoneSelected);
        c timezoneDivider = new c(timezoneAdapter);
        binding.recyclerView.setAdapter(timezoneAdapter);
        // This decoration is inserted at index 1, after the divider added above.
        binding.recyclerView.addItemDecoration(timezoneDivider, 1);
        binding.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // Sets the done action's initial enabled state from whatever the adapter already has
        // selected.
        updateDoneButton();
    }

    private void updateDoneButton() {
        binding.firstActionText.setEnabled(!TextUtils.isEmpty(timezoneAdapter.getSelectedZoneId()));
    }

    private void onTimezoneSelected(View itemView, int position) {
        TimeZone zone = timezoneAdapter.getZone(position);
        // Positions without a zone are ignored and leave the selection unchanged.
        if (zone != null) {
            timezoneAdapter.setSelectedZone(zone);
            updateDoneButton();
        }
    }

    public void onCancelClick(View view) {
        this.view.getHostActivity().finish();
    }

    public void onSaveClick(View view) {
        String selectedTimeZoneId = timezoneAdapter.getSelectedZoneId();
        // An empty or unchanged selection closes the screen without a result and without a network
        // call.
        if (TextUtils.isEmpty(selectedTimeZoneId) || selectedTimeZoneId.equals(lock.getTimezone())) {
            this.view.getHostActivity().finish();
        } else if (AppUtils.checkNetworkAvailable()) {
            showUpdatingDialog();
            updatePresenter.updateTimeZone(lock, selectedTimeZoneId);
        }
    }

    private void showUpdatingDialog() {
        LoadingDialog.showProgress(view.getHostActivity(), R.string.updating_lock);
    }

    private void hideUpdatingDialog() {
        LoadingDialog.dismiss();
    }

    private Lock getLockFromIntent() {
        // The intent must carry a lock under extraLock, because setupList dereferences it.
        return view.getHostActivity().getIntent().getParcelableExtra("extraLock");
    }
}
