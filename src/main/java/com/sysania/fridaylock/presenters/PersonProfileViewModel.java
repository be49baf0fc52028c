/*
 * Edits one guest's access to a place. The constructor sets the activity content to
 * activity_person_profile and creates a GuestAccessPresenter. The presenter's view callbacks read
 * the current choices (locks, owner, notify and the unlimited, recurring and restricted checks)
 * straight from the bound widgets, and they show progress, show errors and close the screen once
 * the guest is updated. setupViews then prepares the switches and avatar and resets the
 * access-type checks to unlimited. The time pickers report back through onActivityResult under
 * request codes 1001 (restricted) and 1002 (recurring), which the host must forward.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PersonShareBinding;
import com.sysania.fridaylock.presenters2.GuestAccessPresenter;
import com.sysania.fridaylock.contracts.GuestView;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.views.activities.TimePickerActivity;
import com.sysania.fridaylock.views.widgets.AvatarGenerator;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressAvatarTransformation;
import com.sysania.fridaylock.views.widgets.ProgressDialog;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

import java.util.ArrayList;

public class PersonProfileViewModel extends MainThreadHelper {

    private static final String TAG = "cq";
    private final ScreenHost host;
    private final PersonShareBinding binding;
    private final GuestAccessPresenter controller;

    public PersonProfileViewModel(ScreenHost host, Place place) {
        this.host = host;

        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_person_profile);
        controller = GuestAccessPresenter.create(place, new GuestView() {
            @Override
            public void showRemoveLoading() {
                PersonProfileViewModel.this.showDeleting();
            }

            @Override
            public void hideLoading() {
                PersonProfileViewModel.this.hideDialog();
            }

            @Override
            public void showError(String string) {
                ErrorDialog.showError(host.getHostActivity(), string);
            }

            @Override
            public void onGuestUpdated() {
                PersonProfileViewModel.this.onDone();
            }

            @Override
            public ArrayList<Lock> getSelectedLocks() {
                return binding.sharedLockContainer.getSelectedLocks();
            }

            @Override
            public boolean isOwnerSelected() {
                return binding.ownerSwitch.isChecked2();
            }

            @Override
            public boolean isNotifyEnabled() {
                return binding.notifyMeSwitch.isChecked2();
            }

            @Override
            public boolean isUnlimitedSelected() {
                return binding.unlimitedCheck.isChecked2();
            }

            @Override
            public boolean isRecurringSelected() {
                return binding.recurringCheck.isChecked2();
            }

            @Override
            public boolean isRestrictedSelected() {
                return binding.restrictedCheck.isChecked2();
            }

            @Override
            public void showLoading() {
                PersonProfileViewModel.this.showProcessing();
            }
        });

        // The layout gets the presenter's guest and this object, so its expressions can reach the
        // click handlers, getPlaceName and getSelectedLocks.
        binding.setPerson(controller.getGuest());
        binding.setPresenter(this);
        setupViews();
    }

    public void onSaveClick(View view) {
        // Passes true when at least one lock is selected (grant). With no lock selected the guest's
        // access is removed.
        controller.applyAccess(binding.sharedLockContainer.getSelectedLocks().size() != 0);
    }

    private boolean canEdit() {
        // Used only to set the owner switch's starting state in setupViews.
        return controller.isOwner();
    }

    public void onConfirmClick(View view) {
        // Unlike onSaveClick, this always grants and never picks removal based on the lock count.
        controller.grantAccess();
    }

    private void onDone() {
        // Dismisses the progress dialog opened by showLoading or showRemoveLoading before
        // finishing the activity.
        hideDialog();
        closeScreen();
    }

    public void onCancelClick(View view) {
        closeScreen();
    }

    private void closeScreen() {
        if (host.getHostActivity() != null) {
            host.getHostActivity().finish();
        }
    }

    public String getPlaceName() {
        return controller.getSelectedLocksText();
    }

    public ArrayList<Lock> getSelectedLocks() {
        return controller.getLocks();
    }

    private void setupViews() {
        // The owner switch starts from the presenter's isOwner value.
        binding.ownerSwitch.setCheckedAnimated(canEdit(), false);
        loadAvatar();
        SwitchWrapper.setupSwitch(binding.ownerSwitch, (compoundButton, isChecked) -> {
            // Turning owner on resets the access-type checks to unlimited and shows a warning
            // dialog. Turning it off does nothing here.
            if (isChecked) {
                resetCheckedState();
                new MaterialDialog.Builder(host.getHostActivity())
                        .title(R.string.warning)
                        .titleGravity(GravityEnum.CENTER)
                        .content(R.string.make_owner_description)
                        .positiveText(R.string.ok)
                        .build()
                        .show();
            }
        }, null);
        SwitchWrapper.setupSwitch(binding.notifyMeSwitch, null, null);
        resetCheckedState();
    }

    public View.OnClickListener getStartTimeClickListener() {
        return view -> {
            Person guest = controller.getGuest();
            // If the guest already has a restricted time, the picker opens with the current start
            // and end; otherwise it opens the base picker. Both cases use request code 1001.
            if (!TextUtils.isEmpty(guest.getRestrictedTimeStr())) {
                host.getHostActivity().startActivityForResult(TimePickerActivity.createRestrictedIntent(host.getHostContext(),
                        guest.getRestrictedStart(),
                        guest.getRestrictedEnd()), 1001);
            } else {
                host.getHostActivity().startActivityForResult(TimePickerActivity.createBaseIntent(host.getHostContext()), 1001);
            }
        };
    }

    public View.OnClickListener getRecurringTimeClickListener() {
        return view -> {
            Person guest = controller.getGuest();
            // Prefills days, start and end when a recurring time exists; both branches use request
            // code 1002, which onActivityResult routes to onRecurringResult.
            if (!TextUtils.isEmpty(guest.getRecurringTimeStr())) {
                host.getHostActivity().startActivityForResult(TimePickerActivity.createRecurringIntent(host.getHostContext(),
                        guest.getRecurringDays(),
                        guest.getRecurringStart(),
                        guest.getRecurringEnd()), 1002);
            } else {
                host.getHostActivity().startActivityForResult(TimePickerActivity.createIntent(host.getHostContext()), 1002);
            }
        };
    }

    public View.OnClickListener getRefreshClickListener() {
        return view -> {
            resetCheckedState();
        };
    }

    private void resetCheckedState() {
        // Order matters: all three checks are reset first, then unlimited is checked and the
        // presenter is told, so the widgets and the presenter both end on unlimited.
        uncheckAll();
        binding.unlimitedCheck.setChecked(true);
        controller.applyUnlimited();
    }

    private void uncheckAll() {
        binding.restrictedCheck.init();
        binding.recurringCheck.init();
        binding.unlimitedCheck.init();
    }

    private void loadAvatar() {
        Person guest = controller.getGuest();
        // The placeholder is generated once per Person from its capitals and TTL, cropped to a
        // circle and cached on the guest. Later loads reuse it.
        if (guest.getPlaceholder() == null) {
            guest.setPlaceholder(new BitmapDrawable(host.getHostContext().getResources(),
                    new ProgressAvatarTransformation(host.getHostContext(), guest.isOwner(), guest.getTTL())
                            .cropCircle(AvatarGenerator.createAvatar(host.getHostContext(), guest.getCapitals(), guest.getTTL()))));
        }
        // The photo gets the same owner/TTL transformation as the placeholder, which is shown both
        // while loading and if the load fails.
        GlideHelper.withFragment(host.getHostContext())
                .load(controller.getPhotoUrl())
                .transform(new ProgressAvatarTransformation(host.getHostContext(), guest.isOwner(), guest.getTTL()))
                .placeholder(guest.getPlaceholder())
                .error(guest.getPlaceholder())
                .into(binding.avatarImage);
    }

    private void showProcessing() {
        ProgressDialog.showProgress(host.getHostActivity(), R.string.processing);
    }

    private void showDeleting() {
        ProgressDialog.showProgress(host.getHostActivity(), R.string.deleting);
    }

    private void hideDialog() {
        ProgressDialog.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with any other request code skips both presenter calls but still reaches
            // the owner-switch reset below.
            if (requestCode == 1001) {
                controller.onRestrictedResult(data);
            } else if (requestCode == 1002) {
                controller.onRecurringResult(data);
            }
            // After any OK result the owner switch is set to off through setCheckedSilently.
            binding.ownerSwitch.setCheckedSilently(false, false);
        }
    }
}
