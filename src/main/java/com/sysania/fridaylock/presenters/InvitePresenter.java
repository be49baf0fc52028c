/*
 * Drives the invitation form for sharing locks of one place with the contacts passed in the
 * fragment arguments. The constructor builds an InvitationRequestModel that holds the chosen
 * times, resolves the place, binds both to the layout and wires the switches and the lock
 * selector. Time pickers started under codes 1001 and 1002 return through onActivityResult into
 * that model, and onSendClick turns the form into an InviteTransferModel for an
 * InvitationPresenter. Progress, errors and, on success, finishing the activity come back through
 * WaitCallbacks.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.InvitationBinding;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.InviteTransferModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.contracts.WaitCallbacks;
import com.sysania.fridaylock.presenters2.InvitationPresenter;
import com.sysania.fridaylock.utils.ApModelMapper;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.activities.TimePickerActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class InvitePresenter extends MainThreadHelper {

    private static final String TAG = "ec";
    private final InvitationBinding binding;
    private final InvitationPresenter inviteSender;
    private final Place place;
    private final InvitationRequestModel inviteRequest;
    private final ScreenHost host;

    public InvitePresenter(ScreenHost host, ViewGroup container) {
        this.host = host;
        // The inflater comes from the host activity reached through host, so host has to be
        // assigned before this line.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_invite, container, false);
        inviteSender = InvitationPresenter.create(new WaitCallbacks() {
            @Override
            public void showProgress() {
                InvitePresenter.this.showSharing();
            }

            @Override
            public void hideProgress() {
                InvitePresenter.this.hideSharing();
            }

            @Override
            public void showError(String error) {
                InvitePresenter.this.showError(error);
            }

            @Override
            public void onInvitationTransferred() {
                // Posted through postOnMain, and the activity is rechecked at run time because it may
                // be gone by the time the send completes.
                postOnMain(() -> {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                );
            }
        });
        // The model is created before initInviteRequest binds it, and setPresenter comes after
        // place is resolved, so getPlaceTitle and getLocks always see a resolved place.
        inviteRequest = new InvitationRequestModel();
        place = resolvePlace();
        binding.setPresenter(this);
        initInviteRequest();
        bindViews();
    }

    private Place resolvePlace() {
        // The first stored place is the default, read only when there are no arguments.
        // Arguments, when present, always override this default.
        Place result = getArgs() != null ? null : getSettingsStore().getPlaces().get(0);
        if (getArgs() != null) {
            result = getArgs().getParcelable("place");
        }
        return result;
    }

    private void initInviteRequest() {
        inviteRequest.updateUnlimited();
        binding.setInvitation(inviteRequest);
    }

    public String getPlaceTitle() {
        return getFormattedString(R.string.selected_locks, place.getPlaceName());
    }

    public ArrayList<Lock> getLocks() {
        return place.getLocks();
    }

    private void bindViews() {
        binding.sharedLockContainer.setCallback(this::onSelectedLocksChanged);
        // The button starts enabled and from then on follows onSelectedLocksChanged.
        setSubmitEnabled(true);
        SwitchWrapper.setupSwitch(binding.ownerSwitch,
                (buttonView, isChecked) -> {
                    // Turning the owner switch on forces unlimited access and shows a warning;
                    // turning it off changes nothing else.
                    if (isChecked) {
                        selectUnlimited();
                        new MaterialDialog.Builder(host.getHostContext())
                                .title(R.string.warning).titleGravity(GravityEnum.CENTER)
                                .content(R.string.make_owner_description)
                                .positiveText(R.string.ok)
                                .build()
                                .show();
                    }
                },
                null);

        // The notify switch gets no listeners; its state is read only when the invite is built.
        SwitchWrapper.setupSwitch(binding.notifySwitch,
                null,
                null);
    }

    private void setSubmitEnabled(boolean activate) {
        binding.inviteButton.setSelected(activate);
        binding.inviteButton.setEnabled(activate);
    }

    public View.OnClickListener getUnlimitedListener() {
        return view -> selectUnlimited();
    }

    private void selectUnlimited() {
        clearAccessChoices();
        binding.unlimitedCheck.setChecked(true);
    }

    private void clearAccessChoices() {
        binding.restrictedCheck.init();
        binding.recurringCheck.init();
        binding.unlimitedCheck.init();
    }

    public void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void onSendClick(View view) {
        InviteTransferModel transferModel = buildInviteModel();
        inviteSender.transferInvitation(transferModel);
    }

    private void applyAccess(InviteTransferModel transferModel) {
        // Checked in this order, so unlimited wins over recurring and recurring over restricted if
        // more than one is set; with none set, no access type or times are written.
        if (binding.unlimitedCheck.isChecked2()) {
            transferModel.setAccessType("unlimited");
        } else if (binding.recurringCheck.isChecked2()) {
            transferModel.setAccessType("recurring");
            transferModel.setRecurringDays(inviteRequest.getRecurringDays());
            transferModel.setRecurringStart(inviteRequest.getRecurringStart());
            transferModel.setRecurringEnd(inviteRequest.getRecurringEnd());
        } else if (binding.restrictedCheck.isChecked2()) {
            transferModel.setAccessType("restricted");
            transferModel.setRestrictedEnd(inviteRequest.getRestrictedEnd());
            transferModel.setRestrictedStart(inviteRequest.getRestrictedStart());
        }
    }

    private List<Contact> getContacts() {
        // Without arguments the result is an empty list; with arguments it is whatever the
        // "contacts" entry holds.
        List<Contact> result = new ArrayList<>();
        if (getArgs() != null) {
            result = getArgs().getParcelableArrayList("contacts");
        }
        return result;
    }

    public View.OnClickListener getRestrictedTimeListener() {
        return view -> {
            // A stored time label means a range was already chosen, so the picker is started with
            // that start and end; otherwise it is started from createBaseIntent.
            if (!TextUtils.isEmpty(inviteRequest.getRestrictedTimeStr())) {
                Intent intent = TimePickerActivity.createRestrictedIntent(host.getHostContext(), inviteRequest.getRestrictedStart(), inviteRequest.getRestrictedEnd());
                // The result comes back to the host fragment under 1001, and onActivityResult
                // routes it to handleRestrictedResult.
                host.getFragment().startActivityForResult(intent, 1001);
            } else {
                Intent intent = TimePickerActivity.createBaseIntent(host.getHostContext());
                host.getFragment().startActivityForResult(intent, 1001);
            }
        };
    }

    public View.OnClickListener getRecurringTimeListener() {
        return view -> {
            // Same pattern for recurring access: a stored label restarts the picker with its days,
            // start and end, under code 1002.
            if (!TextUtils.isEmpty(inviteRequest.getRecurringTimeStr())) {
                Intent intent = TimePickerActivity.createRecurringIntent(host.getHostContext(), inviteRequest.getRecurringDays(), inviteRequest.getRecurringStart(), inviteRequest.getRecurringEnd());
                host.getFragment().startActivityForResult(intent, 1002);
            } else {
                Intent intent = TimePickerActivity.createIntent(host.getHostContext());
                host.getFragment().startActivityForResult(intent, 1002);
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 1001 is the restricted picker and 1002 the recurring one; other codes update no
            // times.
            if (requestCode == 1001) {
                handleRestrictedResult(data);
            } else if (requestCode == 1002) {
                handleRecurringResult(data);
            }
            // Runs for any OK result, even under an unrecognized code, so picking a time limit
            // leaves owner mode off.
            binding.ownerSwitch.setCheckedSilently(false, false);
        }
    }

    private void handleRecurringResult(Intent data) {
        // A result with no extras leaves the stored recurring choice unchanged.
        if (data.getExtras() == null || data.getExtras().isEmpty()) {
            return;
        }
        String start = data.getStringExtra("recurring_start");
        String end = data.getStringExtra("recurring_end");
        String days = data.getStringExtra("recurring_days");

        // The label joins the three values with " - ": days D, start S and end E give "D - S - E".
        String recurringTime = days + " - " + start + " - " + end;
        inviteRequest.updateRecurring(start, end, days, recurringTime);
    }

    private void updateRestrictedRange(String startStr, String endStr, String restrictedTimeStr) {
        // Both default to empty so a parse failure still updates the model: if the start parses
        // and the end fails, startIso keeps its ISO value and endIso stays empty; if the start
        // fails, both stay empty.
        String startIso = "";
        String endIso = "";
        try {
            startIso = TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(startStr));
            endIso = TimeOptions.isoTimestampFormat.format(TimeOptions.dateTimeFormat.parse(endStr));
        } catch (ParseException e) {
            Logger.logErrorException(TAG, "updateRestricted()", e);
        }
        inviteRequest.updateRestricted(startIso, endIso, restrictedTimeStr);
    }

    private void handleRestrictedResult(Intent data) {
        // A result with no extras leaves the stored restricted choice unchanged.
        if (data.getExtras() == null || data.getExtras().isEmpty()) {
            return;
        }
        String startStr = data.getStringExtra("restricted_start");
        String endStr = data.getStringExtra("restricted_end");
        boolean isToday = data.getBooleanExtra("restricted_today", false);
        // By default the label is "start - end", with both values exactly as the picker returned
        // them.
        String restrictedTimeStr = startStr.concat(" - ").concat(endStr);
        if (isToday) {
            // For today the label is the today string, a space, then only the second
            // space-separated token of each value: start "X 10:00" and end "X 12:00" give the
            // today text followed by "10:00 - 12:00".
            restrictedTimeStr = getStringRes(R.string.today).concat(" ") + startStr.split(" ")[1].concat(" - ").concat(endStr.split(" ")[1]);
        }

        updateRestrictedRange(startStr, endStr, restrictedTimeStr);
    }

    private void showError(String error) {
        ErrorDialog.showError(getActivity(), error);
    }

    private void showSharing() {
        ProgressDialog.showProgress(getActivity(), R.string.sharing_access);
    }

    private void hideSharing() {
        ProgressDialog.dismiss();
    }

    private void onSelectedLocksChanged() {
        // An empty selection disables the send button; any selected lock enables it again.
        if (binding.sharedLockContainer.getSelectedLocks().size() == 0) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    private Bundle getArgs() {
        return host.getFragment().getArguments();
    }

    private Activity getActivity() {
        return host.getHostActivity();
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

    private InviteTransferModel buildInviteModel() {
        InviteTransferModel transferModel = new InviteTransferModel();
        // Lock codes come from the locks currently selected in the container, not from every lock
        // of the place.
        transferModel.setCodes(ApModelMapper.getLockCodes(binding.sharedLockContainer.getSelectedLocks()));
        transferModel.setContacts(getContacts());
        applyAccess(transferModel);
        // The device's default time zone ID is sent along with the chosen times.
        transferModel.setTimeZone(TimeZone.getDefault().getID());
        // The owner and notify switches become the strings "owner" or "guest" and "yes" or "no".
        transferModel.setKeyType(binding.ownerSwitch.isChecked2() ? "owner" : "guest");
        transferModel.setNotify(binding.notifySwitch.isChecked2() ? "yes" : "no");
        return transferModel;
    }
}
