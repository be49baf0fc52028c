/*
 * Runs the home screen of places and their locks by wrapping the presenters2 LockListPresenter,
 * which loads the data and calls back through LockCallbacks. Each place becomes a PlaceFragment
 * page in a ViewPager, and the selected page sets the title. An overlay with a placeholder lock
 * and the unconfirmed person is shown when the profile is registered but not verified. Startup
 * work is queued with postOnMain after binding. updateLockState, onActivityResult, refreshLocks
 * and stopListening are the host activity's entry points, and stopListening removes the receiver
 * for auto-unlock and shared-lock broadcasts.
 */
package com.sysania.fridaylock.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.HomePagerBinding;
import com.sysania.fridaylock.geo.GeoLauncher;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.models.UnconfirmedPerson;
import com.sysania.fridaylock.contracts.LockCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.views.activities.FirmwareUpdateActivity;
import com.sysania.fridaylock.views.activities.HistoryActivity;
import com.sysania.fridaylock.views.activities.LoginActivity;
import com.sysania.fridaylock.views.activities.SettingsActivity;
import com.sysania.fridaylock.views.adapters.FragmentTabAdapter;
import com.sysania.fridaylock.views.fragments.PlaceFragment;
import com.sysania.fridaylock.views.widgets.ContentDialog;
import com.sysania.fridaylock.views.widgets.DialogContentBuilder;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.NewFirmwareDialogContent;

import java.util.ArrayList;
import java.util.List;

public class LockListPresenter extends MainThreadHelper {

    private static final String TAG = "an";

    private final ScreenHost host;

    private final HomePagerBinding binding;
    /**
     * This is the data-side presenter that shares this class's simple name, so it is referred to
     * by its full name.
     */
    private final com.sysania.fridaylock.presenters2.LockListPresenter lockList;

    public LockListPresenter(final ScreenHost host) {
        this.host = host;
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_lock_list);

        // Callbacks that touch views go through postOnMain. showError is called directly, and
        // updateVerification is deferred.
        lockList
            = com.sysania.fridaylock.presenters2.LockListPresenter.create(host.getHostContext(), new LockCallbacks() {

            @Override public void setRefreshing(final boolean refreshing) {
                postOnMain(() -> binding.swipeRefresh.setRefreshing(refreshing));
            }

            @Override public void selectPlace(final int page) {
                postOnMain(() -> LockListPresenter.this.showPage(page));
            }

            @Override public void setPlaceTitle(final String title) {
                postOnMain(() -> LockListPresenter.this.setTitle(title));
            }

            @Override public void updateLocks(final boolean showLock) {
                postOnMain(() -> LockListPresenter.this.showDefaultLock(showLock));
            }

            @Override public void showError(final String message) {
                ErrorDialog.showError(host.getHostActivity(), message);
            }

            @Override public void startFirmwareUpdate(final Lock lock) {
                postOnMain(() -> FirmwareUpdateActivity.start(host.getHostActivity(), lock));
            }

            @Override public void showFirmwareUpdate(final Lock lock) {
                postOnMain(() -> LockListPresenter.this.showConfirmDialog(lock));
            }

            @Override public void refreshPlaces(final boolean showLock) {
                postOnMain(() -> LockListPresenter.this.updateVerification(showLock));
            }
        });

        binding.setViewModel(this);
        binding.swipeRefresh.setOnRefreshListener(lockList.getRefreshListener());

        // stopRefresh runs before the first load. updateVerification(true) then either shows the
        // placeholder or loads the list with refreshed locks, and the receiver is registered last.
        postOnMain(() -> {
            lockList.stopRefresh();
            setupPageListener();
            updateVerification(true);
            registerUnlockReceiver();
        });
    }

    private void updateVerification(final boolean refreshLocks) {
        Profile profile = getSettingsStore().getProfile();
        // Verified requires a non-null profile with its flag set; registered means a non-empty
        // header token is stored. A user who is registered but unverified gets the placeholder and
        // no load, and every other case refreshes the list. Every registered user, verified or
        // not, also gets addProfile and inviteCode.
        boolean isVerified = profile != null && profile.getVerified();

        boolean isRegistered = !TextUtils.isEmpty(getSettingsStore().getHeaderToken());

        if (!isVerified && isRegistered) {
            showDefaultLock(true);
        } else {
            lockList.refresh(refreshLocks);
        }

        if (isRegistered) {
            lockList.addProfile();
            lockList.inviteCode();
        }
    }

    private void showConfirmDialog(final Lock lock) {
        // Both buttons dismiss first. Negative (OK) starts the firmware update and positive
        // (Cancel) moves on to the next pending lock.
        ContentDialog.showContent(host.getHostActivity(), NewFirmwareDialogContent.create(lock)
            .setNegativeCallback((dialog, which) -> {
                dialog.dismiss();
                lockList.requestFirmwareUpdate(lock);
            })
            .setPositiveCallback((dialog, which) -> {
                dialog.dismiss();
                lockList.updateFirmware();
            }));
    }

    private void showPage(final int page) {
        // Pages are rebuilt from the current list on each call, then the requested page is
        // selected.
        final List<Fragment> fragments = loadPlaceFragments();

        binding.viewPager.setAdapter(new FragmentTabAdapter(host.getHostFragmentManager(), fragments));
        binding.pagerIndicator.setViewPager(binding.viewPager);
        binding.viewPager.setCurrentItem(page);
    }

    @NonNull private List<Fragment> loadPlaceFragments() {
        List<Fragment> fragments = new ArrayList<>();
        if (lockList.getLockList().size() != 0) {
            for (Place place : lockList.getLockList()) {
                fragments.add(PlaceFragment.newInstance(place));
            }
        }
        return fragments;
    }

    private void setTitle(final String title) {
        binding.placeText.setText(title);
    }

    private void setupPageListener() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(final int position) {
                // The title comes from the place at the selected index, so the pager pages and
                // lockList.getLockList() must keep the same order and size.
                setTitle(lockList.getLockList().get(position).getPlaceName());
            }

            @Override public void onPageScrollStateChanged(final int state) {
                // Pull-to-refresh works only while the pager is idle.
                setRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
    }

    private void setRefreshEnabled(final boolean enabled) {
        binding.swipeRefresh.setEnabled(enabled);
    }

    /**
     * Builds a placeholder lock named from front_door with battery 1.0, and binds the stored
     * unconfirmed person. Both are rebound even when the call hides the overlay.
     */
    private void showDefaultLock(boolean showLock) {
        postOnMain(() -> {
            binding.unconfirmedLayout.rootLayout.setVisibility(showLock ? View.VISIBLE : View.GONE);

            Lock lockModel = new Lock();
            lockModel.setName(getStringRes(R.string.front_door));
            lockModel.setBattery(1.0d);

            binding.unconfirmedLayout.lockSwitch.setLock(lockModel);

            UnconfirmedPerson person = getSettingsStore().getUnconfirmedPerson();
            binding.unconfirmedLayout.itemPerson.setUser(new PersonViewModel(person));
        });
    }

    public void onAddClick(View view) {
        lockList.loadProfile();
        // Loads the profile, then opens login in verify mode through the isVerify extra.
        Intent intent = LoginActivity.createIntent(host.getHostActivity(), false);
        intent.putExtra("isVerify", true);
        host.getHostActivity().startActivity(intent);
    }

    public void onSettingsClick(View view) {
        SettingsActivity.start(host.getHostActivity());
    }

    public void onHistoryClick(View view) {
        // Passes the index of the place whose lock page is currently shown.
        HistoryActivity.start(host.getHostActivity(), lockList.getPlaceIndex(binding.viewPager.getCurrentItem()));
    }

    /**
     * Every activity result goes to GeoLauncher.onPermissionResult, whatever its request code.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        GeoLauncher.onPermissionResult(requestCode, resultCode, data);
    }

    public void refreshLocks() {
        lockList.startFirmwareUpdate();
    }

    public void updateLockState(final boolean refresh) {
        // With refresh true, only lockList.onRefresh runs. Otherwise, if the placeholder overlay
        // is showing and the profile is now verified, the list is loaded and the overlay hidden
        // before the usual onResume.
        if (refresh) {
            lockList.onRefresh();
        } else {
            if (binding.unconfirmedLayout.rootLayout.getVisibility() == View.VISIBLE) {
                Profile profile = getSettingsStore().getProfile();
                boolean isVerified = profile != null && profile.getVerified();
                if (isVerified) {
                    lockList.refresh(true);
                    showDefaultLock(false);
                }
            }
            lockList.onResume();
        }

        // The battery prompt appears only when the reminder setting is on, geo locks exist and the
        // app is not yet exempt from optimizations. OK requests the exemption; Cancel turns the
        // reminder setting off.
        if (getSettingsStore().isRemindIgnoreOptimizations() && AppUtils.hasGeoLocks()) {
            if (!AppUtils.isIgnoringBatteryOptimizations(host.getHostContext())) {
                ContentDialog.showContent(host.getHostActivity(), new DialogContentBuilder()
                    .setTitleResId(R.string.battery_optimization)
                    .setMessageResId(R.string.battery_optimizations_description)
                    .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        AppUtils.requestIgnoreBatteryOptimization(host.getHostContext());
                    })
                    .setPositiveButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        getSettingsStore().disableRemindIgnoreOptimizations();
                    }));
            }
        }
    }

    /**
     * Auto-unlock broadcasts pass the lock code straight to lockList. Shared-lock broadcasts mark
     * the locks as not loaded and reload through postOnMain. The two checks are separate ifs, and
     * an intent that matches neither is ignored.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override public void onReceive(final Context context, final Intent intent) {
            if ("com.sysania.fridaylock.auto_unlock".equals(intent.getAction())) {
                lockList.onLockStatusChanged(intent.getStringExtra("EXTRA_LOCK_CODE"));
            }

            if ("GCM_SHARED".equals(intent.getAction())) {
                postOnMain(() -> {
                    Logger.logError(TAG, "Shared lock action: " + intent.getAction());
                    getSettingsStore().setLocksLoaded(false);
                    lockList.refresh(false);
                });
            }
        }
    };

    public void stopListening() {
        unregisterUnlockReceiver();
    }

    private void registerUnlockReceiver() {
        // Registers for both actions on the host activity; stopListening is the matching teardown.
        IntentFilter filter = new IntentFilter("com.sysania.fridaylock.auto_unlock");
        filter.addAction("GCM_SHARED");
        host.getHostActivity().registerReceiver(unlockReceiver, filter);
    }

    private void unregisterUnlockReceiver() {
        // Any exception is swallowed, including the IllegalArgumentException raised when the
        // receiver was never registered because the queued startup had not run yet.
        try {
            host.getHostActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignore) {
        }
    }
}
