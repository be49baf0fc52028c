/*
 * Builds the view for the place passed in the fragment's "place" argument. It shows a vertical
 * list of the place's locks, a horizontal list of its people, an add area visible only to owners,
 * and an arrow rotated to show the first lock's state. The first lock's orientation flags come
 * from the device model stored under its code, and the arrow follows property changes on that
 * lock. A ContactPresenter supplies the action click listener, and a granted contact permission
 * opens ContactActivity with the place.
 */
package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.UsersListBinding;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.contracts.LoadCallbacks;
import com.sysania.fridaylock.presenters2.ContactPresenter;
import com.sysania.fridaylock.views.activities.ContactActivity;
import com.sysania.fridaylock.views.activities.ProfileActivity;
import com.sysania.fridaylock.views.adapters.LockAdapter;
import com.sysania.fridaylock.views.adapters.PersonAdapter;
import com.sysania.fridaylock.views.widgets.MessageDialog;

import java.util.HashMap;

public class PlaceLocksViewModel extends MainThreadHelper {
    private final ScreenHost screen;
    private final UsersListBinding binding;
    private final ContactPresenter presenter;
    private Place place;

    public PlaceLocksViewModel(ScreenHost screen, ViewGroup parent) {
        this.screen = screen;
        binding = DataBindingUtil.inflate(LayoutInflater.from(screen.getHostContext()),
            R.layout.fragment_lock_list,
            parent,
            false);

        if (getFragmentArguments().containsKey("place")) {
            place = getFragmentArguments().getParcelable("place");
        }

        presenter = ContactPresenter.create(new LoadCallbacks() {
            @Override
            public void onContactMissing() {
                // A title resource of 0 is passed, and the button opens ProfileActivity.
                MessageDialog.showMessage(screen.getHostActivity(),
                    0,
                    R.string.complete_profile,
                    R.string.edit_profile,
                    (dialog, which) -> ProfileActivity.start(screen.getHostContext()));
            }

            @Override
            public void onPermissionDenied() {
                new MaterialDialog.Builder(screen.getHostContext())
                    .title(R.string.contact_permissions)
                    .content(R.string.contacts_explanation)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
            }

            @Override
            public void onPermissionGranted() {
                // The contact screen is started through postOnMain rather than directly inside the
                // permission callback.
                postOnMain(() -> startContactActivityFor(PlaceLocksViewModel.this));
            }
        });

        binding.setViewModel(this);

        // Orientation flags and the property callback are set before the lists, and
        // animateToRotation runs last, starting from the arrow's current rotation.
        bindLockRotation();
        setupLockList();
        setupHorizontalList();
        setupAdapters();
        updateOwnerVisibility();
        animateToRotation();
    }

    private void bindLockRotation() {
        if (place != null) {
            // Only the first lock drives orientation and the arrow, so the place's lock list must
            // not be empty.
            Lock lock = place.getLocks().get(0);
            if (lock != null) {
                DeviceModel device = getRequestSender().getDevices()
                    .get(place.getLocks().get(0).getCode());
                if (device != null) {
                    // The angles are normalized into 0..359, so negatives wrap: -90 gives (-90 +
                    // 360) % 360 = 270, which makes the lock reversed. 540 gives 180, which does
                    // not, because the test is strictly greater. Upside-down means the unlocked
                    // angle lies strictly between 90 and 270, so 180 qualifies and 90 does not.
                    int lockedAngle = (device.getLockedAngle() % 360 + 360) % 360;
                    lock.setReversed(lockedAngle > 180);
                    int unlockedAngle = (device.getUnlockedAngle() % 360 + 360) % 360;
                    lock.setUpsideDown(unlockedAngle > 90 && unlockedAngle < 270);
                }

                lock.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        // 27 and 5 are generated data-binding property ids of the lock
                        if (propertyId == 27) {
                            // This property change snaps the arrow with zero duration. The other
                            // one animates for rotationDiff * 4.5 ms, so a 90 degree difference
                            // takes 405 ms, and it is posted to the main thread.
                            binding.arrowImage.animate()
                                .rotation(lock.getRotation())
                                .setDuration(0)
                                .setInterpolator(new LinearInterpolator())
                                .start();
                        }

                        if (propertyId == 5) {
                            postOnMain(() ->
                                binding.arrowImage.animate()
                                    .rotation(lock.getRotation())
                                    .setDuration((long) (lock.getRotationDiff() * 4.5f))
                                    .setInterpolator(new LinearInterpolator())
                                    .start());
                        }
                    }
                });
            }
        }
    }

    private void animateToRotation() {
        float rotation = computeLockRotation();
        // Duration is 8 ms per degree of difference in absolute angles. A previous angle above 180
        // is first shifted down by 360: moving from 270 to 90 compares 90 with |-90| and gives 0
        // ms, while moving from 0 to -90 gives 90 * 8 = 720 ms.
        long duration = rotationDuration(rotation, binding.arrowImage.getRotation());
        binding.arrowImage.animate()
            .rotation(rotation)
            .setDuration(duration)
            .setInterpolator(new LinearInterpolator())
            .start();
    }

    private long rotationDuration(float current, float previous) {
        float rotationDiff = Math.abs(Math.abs(current)
            - Math.abs(previous > 180 ? previous - 360 : previous));
        return (long) (rotationDiff * 8F);
    }

    public int computeLockRotation() {
        HashMap<String, DeviceModel> devices = getRequestSender().getDevices();
        DeviceModel device = devices.get(place.getLocks().get(0).getCode());
        Lock lock = place.getLocks().get(0);
        // Checks are taken in order. Open status gives 0 whatever else holds, and a virtual lock
        // gives -90. Otherwise a normalized locked angle below 180 gives 90 and any other gives
        // -90, for example 200 gives -90. With no device model the result is 0.
        if (lock.getStatus().equals("open")) {
            return 0;
        }

        if (lock.isVirtual()) {
            return -90;
        }

        if (device != null) {
            int lockedAngle = (device.getLockedAngle() % 360 + 360) % 360;
            return lockedAngle < 180 ? 90 : -90;
        }

        return 0;
    }

    private Bundle getFragmentArguments() {
        return screen.getFragment().getArguments();
    }

    private void setupLockList() {
        binding.lockListRecycler.setLayoutManager(new LinearLayoutManager(screen.getHostActivity()));
        binding.lockListRecycler.setNestedScrollingEnabled(false);
    }

    private void setupHorizontalList() {
        binding.usersRecycler.setLayoutManager(new LinearLayoutManager(screen.getHostActivity(),
            LinearLayoutManager.HORIZONTAL,
            false));
        binding.usersRecycler.setNestedScrollingEnabled(false);
    }

    private void setupAdapters() {
        binding.lockListRecycler.setAdapter(new LockAdapter(place.getLocks()));
        binding.usersRecycler.setAdapter(new PersonAdapter(place, screen.getHostActivity()));
    }

    private void updateOwnerVisibility() {
        String username = getSettingsStore().getProfile().getUsername();
        // INVISIBLE keeps the area's space. The area is shown on the first owner whose username
        // equals the profile's, and a null profile username leaves it hidden.
        binding.addLayout.setVisibility(View.INVISIBLE);
        for (Person owner : place.getOwners()) {
            if (username != null && username.equals(owner.getUsername())) {
                binding.addLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public View.OnClickListener getActionClickListener() {
        return presenter.getClickListener();
    }

    private void startContactActivity() {
        Intent contactIntent = new Intent(screen.getHostContext(), ContactActivity.class);
        contactIntent.putExtra("place", place);
        screen.getHostActivity().startActivity(contactIntent);
    }

    public View getRootView() {
        return binding.getRoot();
    }

    public void refresh() {
        // The null checks let refresh run before an adapter is attached; orientation flags are
        // recomputed from current device data either way.
        if (binding != null
            && binding.lockListRecycler != null
            && binding.lockListRecycler.getAdapter() != null) {
            binding.lockListRecycler.getAdapter().notifyDataSetChanged();

        }

        updateLockOrientation();
    }

    private void updateLockOrientation() {
        // Uses the same normalization as bindLockRotation but registers no new property callback,
        // so repeated refreshes add no listeners.
        Lock lock = place.getLocks().get(0);
        if (lock != null) {
            DeviceModel deviceModel = getRequestSender().getDevices()
                .get(place.getLocks().get(0).getCode());
            if (deviceModel != null) {
                int lockedAngle = (deviceModel.getLockedAngle() % 360 + 360) % 360;
                lock.setReversed(lockedAngle > 180);
                int unlockedAngle = (deviceModel.getUnlockedAngle() % 360 + 360) % 360;
                lock.setUpsideDown(unlockedAngle > 90 && unlockedAngle < 270);
            }
        }
    }

    /**
     * Static entry point used by the anonymous LoadCallbacks to reach the private
     * startContactActivity.
     */
    static void startContactActivityFor(PlaceLocksViewModel viewModel) {
        viewModel.startContactActivity();
    }
}
