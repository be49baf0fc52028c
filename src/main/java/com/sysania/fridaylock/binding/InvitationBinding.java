/*
 * Binds the invitation screen to two observed objects: an InvitationRequestModel that drives the
 * three access-option check rows, and an InvitePresenter that supplies click listeners, the lock
 * list and the place title. Each setter and change callback raises a bit in dirtyFlags (0x1 for
 * the invitation, 0x2 for the presenter), and invalidateAll() sets 0x4 for a full refresh.
 * executeBindings() takes and clears the bits under the object's lock, then reads only what its
 * masks call for: 0x5 for the invitation's time strings and unlimited flag, 0x6 for the
 * presenter's listeners and data, and 0x4 alone for resource labels and text sizes.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.InvitePresenter;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.LockContainerView;
import com.sysania.fridaylock.views.widgets.SharedLockContainerView;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;
import com.sysania.fridaylock.views.widgets.TwoLinesCheckText;

import java.util.ArrayList;

public class InvitationBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // Bit set of bindings that still have to be applied.
    private long dirtyFlags = -1L;
    @Nullable
    private InvitationRequestModel invitation;
    @Nullable
    private InvitePresenter presenter;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final CustomTextView titleText;
    @NonNull
    public final SharedLockContainerView sharedLockContainer;
    @NonNull
    public final SwitchWrapper ownerSwitch;
    @NonNull
    public final SwitchWrapper notifySwitch;
    @NonNull
    public final CustomTextView accessTitle;
    @NonNull
    public final TwoLinesCheckText recurringCheck;
    /**
     * Holds the listener that forwards to onSendClick; executeBindings() attaches it to
     * inviteButton.
     */
    private InvitationDeclineListener acceptListener;
    @NonNull
    public final TwoLinesCheckText restrictedCheck;
    @NonNull
    public final CustomTextView inviteButton;
    @NonNull
    public final CustomTextView accessLabel;
    @NonNull
    public final TwoLinesCheckText unlimitedCheck;
    /**
     * Holds the listener that forwards to onBackClick; executeBindings() attaches it to titleText.
     */
    private InvitationAcceptListener declineListener;
    @NonNull
    public final FrameLayout toolbarFrame;

    public InvitationBinding(@NonNull final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // Two observable slots: 0 for the invitation and 1 for the presenter.
        super(bindingComponent, root, 2);
        // Twelve views; sViewsWithIds places the toolbar at 10 and the access label at 11 by view
        // id, and those two are the only views whose tags are not cleared below.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, InvitationBinding.sViewsWithIds);
        rootLayout = (RelativeLayout)bindings[0];
        rootLayout.setTag(null);
        titleText = (CustomTextView)bindings[1];
        titleText.setTag(null);
        sharedLockContainer = (SharedLockContainerView)bindings[4];
        sharedLockContainer.setTag(null);
        ownerSwitch = (SwitchWrapper)bindings[8];
        ownerSwitch.setTag(null);
        notifySwitch = (SwitchWrapper)bindings[9];
        notifySwitch.setTag(null);
        accessTitle = (CustomTextView)bindings[3];
        accessTitle.setTag(null);
        recurringCheck = (TwoLinesCheckText)bindings[6];
        recurringCheck.setTag(null);
        restrictedCheck = (TwoLinesCheckText)bindings[5];
        restrictedCheck.setTag(null);
        inviteButton = (CustomTextView)bindings[2];
        inviteButton.setTag(null);
        accessLabel = (CustomTextView)bindings[11];
        unlimitedCheck = (TwoLinesCheckText)bindings[7];
        unlimitedCheck.setTag(null);
        toolbarFrame = (FrameLayout)bindings[10];
        setRootTag(root);
        // Replaces the initial all-ones flags with 0x4 so the first pass writes labels, sizes and
        // both variable groups.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Both variables are set only through their typed setters; id-based assignment is always
        // refused.
        return false;
    }

    public void setInvitation(@Nullable final InvitationRequestModel invitation) {
        // Registering in slot 0 routes the model's change events to onChangeInvitation().
        updateRegistration(0, invitation);
        this.invitation = invitation;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    public void setPresenter(@Nullable final InvitePresenter presenter) {
        // Slot 1 routes the presenter's change events to onChangePresenter().
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeInvitation((InvitationRequestModel)object, fieldId);
            }
            case 1: {
                return onChangePresenter((InvitePresenter)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeInvitation(final InvitationRequestModel invitation, final int fieldId) {
        // Only a whole-object change (field id 0) raises 0x1; changes reported under other field
        // ids are ignored here.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangePresenter(final InvitePresenter presenter, final int fieldId) {
        // Same rule as for the invitation, raising 0x2 instead.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taken and cleared under the lock; bits set while the views are being updated stay
            // for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final InvitationRequestModel invitation = this.invitation;
        final InvitePresenter presenter = this.presenter;
        boolean hasRestricted = false;
        String placeTitle = null;
        boolean hasRecurring;
        String recurringTimeStr;
        boolean unlimited;
        String restrictedTimeStr;
        // 0x5 is the invitation bit plus full refresh. When neither is set, the defaults below are
        // never written, because the setters at the end test the same mask.
        if ((dirtyFlags & 0x5L) != 0x0L) {
            if (invitation != null) {
                recurringTimeStr = invitation.getRecurringTimeStr();
                restrictedTimeStr = invitation.getRestrictedTimeStr();
                unlimited = invitation.isUnlimited();
            }
            else {
                unlimited = false;
                recurringTimeStr = null;
                restrictedTimeStr = null;
            }
            // Only a non-null empty string counts as empty: "" leaves its row unchecked, while any
            // non-empty string, or null (as when the invitation is null), leaves it checked.
            final boolean recurringEmpty = recurringTimeStr != null && recurringTimeStr.isEmpty();
            final boolean restrictedEmpty = restrictedTimeStr != null && restrictedTimeStr.isEmpty();
            hasRecurring = !recurringEmpty;
            if (!restrictedEmpty) {
                hasRestricted = true;
            }
        }
        else {
            unlimited = false;
            hasRecurring = false;
            recurringTimeStr = null;
            restrictedTimeStr = null;
        }
        InvitationAcceptListener backClick;
        View.OnClickListener recurringListener;
        InvitationDeclineListener sendClick;
        View.OnClickListener restrictedListener;
        ArrayList<Lock> locks;
        View.OnClickListener unlimitedListener;
        // 0x6 is the presenter bit plus full refresh. With a null presenter, every listener, the
        // lock list and the title stay null and are written as null, clearing the views.
        if ((dirtyFlags & 0x6L) != 0x0L && presenter != null) {
            recurringListener = presenter.getRecurringTimeListener();
            locks = presenter.getLocks();
            final InvitationDeclineListener sendHolder;
            // Holders are created lazily once and reused; bind() swaps in the current presenter
            // and returns the holder itself.
            if (acceptListener == null) {
                sendHolder = (acceptListener = new InvitationDeclineListener());
            }
            else {
                sendHolder = acceptListener;
            }
            sendClick = sendHolder.bind(presenter);
            restrictedListener = presenter.getRestrictedTimeListener();
            final InvitationAcceptListener backHolder;
            if (declineListener == null) {
                backHolder = (declineListener = new InvitationAcceptListener());
            }
            else {
                backHolder = declineListener;
            }
            backClick = backHolder.bind(presenter);
            placeTitle = presenter.getPlaceTitle();
            unlimitedListener = presenter.getUnlimitedListener();
        }
        else {
            backClick = null;
            recurringListener = null;
            sendClick = null;
            restrictedListener = null;
            locks = null;
            unlimitedListener = null;
        }
        if ((dirtyFlags & 0x6L) != 0x0L) {
            this.titleText.setOnClickListener(backClick);
            LockContainerView.setLocks(sharedLockContainer, locks);
            android.databinding.adapters.TextViewBindingAdapter.setText(accessTitle, placeTitle);
            TwoLinesCheckText.setClickListener(recurringCheck, recurringListener);
            TwoLinesCheckText.setClickListener(restrictedCheck, restrictedListener);
            inviteButton.setOnClickListener(sendClick);
            TwoLinesCheckText.setClickListener(unlimitedCheck, unlimitedListener);
        }
        // Labels and text sizes come from resources and depend on neither variable, so they are
        // written only on a full refresh.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            SwitchWrapper.setLabel(ownerSwitch, ownerSwitch.getResources().getString(R.string.make_owner));
            SwitchWrapper.setTextSize(ownerSwitch, ownerSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));
            SwitchWrapper.setLabel(notifySwitch, notifySwitch.getResources().getString(R.string.notify_me));
            SwitchWrapper.setTextSize(notifySwitch, notifySwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));
            TwoLinesCheckText.setTitle(recurringCheck, recurringCheck.getResources().getString(R.string.recurring));
            TwoLinesCheckText.setTitle(restrictedCheck, restrictedCheck.getResources().getString(R.string.restricted));
            TwoLinesCheckText.setTitle(unlimitedCheck, unlimitedCheck.getResources().getString(R.string.unlimited_access));
        }
        // Example: setInvitation() alone leaves dirtyFlags at 0x1. 0x1 & 0x5 is nonzero, so the
        // three check rows update, while 0x1 & 0x6 and 0x1 & 0x4 are zero, so listeners and labels
        // stay as they were.
        if ((dirtyFlags & 0x5L) != 0x0L) {
            TwoLinesCheckText.setCheckedState(recurringCheck, hasRecurring);
            TwoLinesCheckText.setValueText(recurringCheck, recurringTimeStr);
            TwoLinesCheckText.setCheckedState(restrictedCheck, hasRestricted);
            TwoLinesCheckText.setValueText(restrictedCheck, restrictedTimeStr);
            TwoLinesCheckText.setCheckedState(unlimitedCheck, unlimited);
        }
    }

    static {
        (sViewsWithIds = new SparseIntArray()).put(R.id.toolbar, 10);
        InvitationBinding.sViewsWithIds.put(R.id.text_set_access, 11);
    }

    public static class InvitationAcceptListener implements View.OnClickListener
    {
        private InvitePresenter presenter;

        /**
         * Returns null for a null presenter, so the result can go straight to setOnClickListener
         * and clear the view's listener.
         */
        public InvitationAcceptListener bind(InvitePresenter value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards title clicks to the presenter's onBackClick.
            this.presenter.onBackClick(arg0);
        }
    }

    public static class InvitationDeclineListener implements View.OnClickListener
    {
        private InvitePresenter presenter;

        public InvitationDeclineListener bind(InvitePresenter value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards invite-button clicks to the presenter's onSendClick.
            this.presenter.onSendClick(arg0);
        }
    }
}
