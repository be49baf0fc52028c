/*
 * Binds a Person and a PersonProfileViewModel to the share screen. Person fields fill the full
 * name text and the three check rows. The view model supplies the place label, the selected locks
 * and every click handler. Setters and change callbacks only OR bits into mDirtyFlags and request
 * a rebind; executeBindings() later takes and clears those bits under the lock and updates only
 * the views whose mask matched. Bit 0 drives the person block and bit 1 the presenter block, while
 * bit 2, which invalidateAll() sets, drives both plus the one-time labels and text sizes. Three
 * nested listener classes are created once and rebound to each new presenter.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.PersonProfileViewModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Person;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.LockContainerView;
import com.sysania.fridaylock.views.widgets.SharedLockContainerView;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;
import com.sysania.fridaylock.views.widgets.TwoLinesCheckText;

import java.util.ArrayList;

public class PersonShareBinding extends ViewDataBinding {
    /**
     * No layouts are included, so mapBindings receives null for included layouts.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views that carry an id but no binding
     * expression; the static block fills slots 12 and 13, which the constructor reads for
     * avatarImage and textSetAccess.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final CustomTextView mboundView1;
    @NonNull
    public final CustomTextView accessLabel;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final CustomTextView deleteText;
    @NonNull
    public final CustomTextView editText;
    @NonNull
    public final CustomTextView fullNameText;
    @NonNull
    public final SwitchWrapper notifyMeSwitch;
    @NonNull
    public final TwoLinesCheckText recurringCheck;
    @NonNull
    public final TwoLinesCheckText restrictedCheck;
    @NonNull
    public final SharedLockContainerView sharedLockContainer;
    @NonNull
    public final SwitchWrapper ownerSwitch;
    @NonNull
    public final CustomTextView textSetAccess;
    @NonNull
    public final TwoLinesCheckText unlimitedCheck;
    /**
     * Current Person, read on each executeBindings() pass; null is allowed and yields null texts
     * and an unchecked unlimited row.
     */
    @Nullable
    private Person person;
    /**
     * Current view model; when it is null, the presenter block clears every click listener, the
     * lock list and the place label.
     */
    @Nullable
    private PersonProfileViewModel presenter;
    // Bit 0: person changed, bit 1: presenter changed, bit 2: full rebind.
    private long mDirtyFlags = -1;
    /**
     * Cached listener instances, built on the first pass that has a presenter and reused
     * afterwards; each pass calls bindPresenter to point them at the current presenter.
     */
    private FirstClickListener presenterOnSaveClickAndroidViewViewOnClickListener;
    private SecondClickListener presenterOnConfirmAndroidViewViewOnClickListener;
    private ThirdClickListener presenterOnCancelAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(R.id.img_avatar, 12);
        sViewsWithIds.put(R.id.text_set_access, 13);
    }

    /**
     * Looks up the 14 views of the inflated layout once through mapBindings and keeps them in
     * final fields; the 2 passed to the superclass is the number of observed objects, matching
     * local ids 0 and 1 used by setPerson and setPresenter.
     */
    public PersonShareBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.avatarImage = (ImageView) bindings[12];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Views reached through binding tags have the tag cleared right after lookup; avatarImage
        // and textSetAccess come from sViewsWithIds by id and keep their tags.
        this.mboundView0.setTag(null);
        this.mboundView1 = (CustomTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.sharedLockContainer = (SharedLockContainerView) bindings[5];
        this.sharedLockContainer.setTag(null);
        this.ownerSwitch = (SwitchWrapper) bindings[9];
        this.ownerSwitch.setTag(null);
        this.notifyMeSwitch = (SwitchWrapper) bindings[10];
        this.notifyMeSwitch.setTag(null);
        this.editText = (CustomTextView) bindings[11];
        this.editText.setTag(null);
        this.deleteText = (CustomTextView) bindings[2];
        this.deleteText.setTag(null);
        this.accessLabel = (CustomTextView) bindings[4];
        this.accessLabel.setTag(null);
        this.recurringCheck = (TwoLinesCheckText) bindings[7];
        this.recurringCheck.setTag(null);
        this.restrictedCheck = (TwoLinesCheckText) bindings[6];
        this.restrictedCheck.setTag(null);
        this.textSetAccess = (CustomTextView) bindings[13];
        this.unlimitedCheck = (TwoLinesCheckText) bindings[8];
        this.unlimitedCheck.setTag(null);
        this.fullNameText = (CustomTextView) bindings[3];
        this.fullNameText.setTag(null);
        // Stores this binding on the root view so the data binding library can return it for that
        // view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings() pass sets labels, listeners and person values
        // together.
        invalidateAll();
    }

    /**
     * Schedules a complete pass through requestRebind(); the constructor relies on this for the
     * first fill of every view.
     */
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so pending person or presenter bits are replaced by
            // bit 2. Bit 2 still selects every block in executeBindings(), because both masks 5 and 6 include
            // it.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the -1 the field starts with, until
        // executeBindings() resets the flags to 0.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always reports the variable as unknown, so person and presenter can only be assigned
        // through the typed setters below.
        return false;
    }

    /**
     * Moves change observation to the new person under local id 0, sets bit 0 and requests a
     * rebind; the views change later, in executeBindings(), not during this call.
     */
    public void setPerson(@Nullable Person person) {
        updateRegistration(0, person);
        this.person = person;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Same sequence as setPerson with local id 1 and bit 1, so a new presenter reruns only the
     * presenter block and leaves person texts untouched.
     */
    public void setPresenter(@Nullable PersonProfileViewModel presenter) {
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    /**
     * Called when an observed object reports a change; localFieldId is the slot given to
     * updateRegistration, so 0 routes to the person handler and 1 to the presenter handler, and
     * true tells the superclass a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onPersonChanged((Person) object, fieldId);
            case 1:
                return onPresenterChanged((PersonProfileViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onPersonChanged(Person person, int fieldId) {
        // Only field id 0 marks the person dirty; a notification for any other field id returns
        // false and causes no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onPresenterChanged(PersonProfileViewModel presenter, int fieldId) {
        // Same rule for the presenter, setting bit 1 instead.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies pending changes in three independent write blocks chosen by masks 6, 4 and 5, each
     * working on values fetched in the same pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags under the lock, so a setter that runs during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Person person = this.person;
        PersonProfileViewModel presenter = this.presenter;
        // Mask 5 is bit 0 plus bit 2, so person work follows setPerson, a person change
        // notification or invalidateAll(). Example: flags 2 from setPresenter give 2 & 5 = 0, and
        // person views are left alone.
        long personDirtyFlags = dirtyFlags & 5;
        boolean recurringChecked = false;
        ArrayList<Lock> presenterSelectedLocks = null;
        String personRestrictedTimeStr;
        String personFullName;
        boolean personUnlimited;
        boolean restrictedChecked;
        String personRecurringTimeStr;
        if (personDirtyFlags != 0) {
            if (person != null) {
                personRestrictedTimeStr = person.getRestrictedTimeStr();
                personFullName = person.getFullName();
                personUnlimited = person.isUnlimited();
                personRecurringTimeStr = person.getRecurringTimeStr();
            } else {
                personUnlimited = false;
                personRecurringTimeStr = null;
                personRestrictedTimeStr = null;
                personFullName = null;
            }
            // A row is left unchecked only when its string is present and has length 0; null and
            // non-empty strings both check it. Example: "" gives restrictedChecked false, "09:00"
            // gives true.
            boolean restrictedTimeEmpty = personRestrictedTimeStr != null ? personRestrictedTimeStr.isEmpty() : false;
            boolean recurringTimeEmpty = personRecurringTimeStr != null ? personRecurringTimeStr.isEmpty() : false;
            if (!restrictedTimeEmpty) {
                restrictedChecked = true;
            } else {
                restrictedChecked = false;
            }
            if (!recurringTimeEmpty) {
                recurringChecked = true;
            }
        } else {
            // These defaults are never written to views, because the person write block below
            // tests the same mask.
            personUnlimited = false;
            restrictedChecked = false;
            personRecurringTimeStr = null;
            personRestrictedTimeStr = null;
            personFullName = null;
        }
        // Mask 6 is bit 1 plus bit 2, so presenter values are fetched after setPresenter, a
        // presenter change notification or invalidateAll().
        long presenterDirtyFlags = dirtyFlags & 6;
        FirstClickListener presenterOnSaveClickAndroidViewViewOnClickListener;
        SecondClickListener presenterOnConfirmAndroidViewViewOnClickListener;
        ThirdClickListener presenterOnCancelAndroidViewViewOnClickListener;
        OnClickListener presenterStartTimeClickListenerAndroidViewViewOnClickListener;
        String presenterPlaceName;
        OnClickListener presenterRecurringTimeClickListenerAndroidViewViewOnClickListener;
        OnClickListener presenterRefreshClickListenerAndroidViewViewOnClickListener;
        // Both conditions must hold to read from the presenter; when the presenter bits are set
        // but the presenter is null, the else branch nulls everything and the writes below detach
        // handlers and clear the label and locks.
        if (presenterDirtyFlags != 0 && presenter != null) {
            presenterRecurringTimeClickListenerAndroidViewViewOnClickListener = presenter.getRecurringTimeClickListener();
            presenterSelectedLocks = presenter.getSelectedLocks();
            // Each forwarding listener is created on first use and kept in its field, so repeated
            // rebinds reuse one instance per action.
            if (this.presenterOnConfirmAndroidViewViewOnClickListener == null) {
                presenterOnConfirmAndroidViewViewOnClickListener = new SecondClickListener();
                this.presenterOnConfirmAndroidViewViewOnClickListener = presenterOnConfirmAndroidViewViewOnClickListener;
            } else {
                presenterOnConfirmAndroidViewViewOnClickListener = this.presenterOnConfirmAndroidViewViewOnClickListener;
            }
            // bindPresenter returns the listener itself here, because presenter was already
            // checked non-null above.
            presenterOnConfirmAndroidViewViewOnClickListener = presenterOnConfirmAndroidViewViewOnClickListener.bindPresenter(presenter);
            presenterStartTimeClickListenerAndroidViewViewOnClickListener = presenter.getStartTimeClickListener();
            if (this.presenterOnCancelAndroidViewViewOnClickListener == null) {
                presenterOnCancelAndroidViewViewOnClickListener = new ThirdClickListener();
                this.presenterOnCancelAndroidViewViewOnClickListener = presenterOnCancelAndroidViewViewOnClickListener;
            } else {
                presenterOnCancelAndroidViewViewOnClickListener = this.presenterOnCancelAndroidViewViewOnClickListener;
            }
            presenterOnCancelAndroidViewViewOnClickListener = presenterOnCancelAndroidViewViewOnClickListener.bindPresenter(presenter);
            if (this.presenterOnSaveClickAndroidViewViewOnClickListener == null) {
                presenterOnSaveClickAndroidViewViewOnClickListener = new FirstClickListener();
                this.presenterOnSaveClickAndroidViewViewOnClickListener = presenterOnSaveClickAndroidViewViewOnClickListener;
            } else {
                presenterOnSaveClickAndroidViewViewOnClickListener = this.presenterOnSaveClickAndroidViewViewOnClickListener;
            }
            presenterOnSaveClickAndroidViewViewOnClickListener = presenterOnSaveClickAndroidViewViewOnClickListener.bindPresenter(presenter);
            presenterPlaceName = presenter.getPlaceName();
            presenterRefreshClickListenerAndroidViewViewOnClickListener = presenter.getRefreshClickListener();
        } else {
            presenterOnSaveClickAndroidViewViewOnClickListener = null;
            presenterOnConfirmAndroidViewViewOnClickListener = null;
            presenterOnCancelAndroidViewViewOnClickListener = null;
            presenterStartTimeClickListenerAndroidViewViewOnClickListener = null;
            presenterPlaceName = null;
            presenterRecurringTimeClickListenerAndroidViewViewOnClickListener = null;
            presenterRefreshClickListenerAndroidViewViewOnClickListener = null;
        }
        // Runs whenever presenter bits are set, even with a null presenter, so views never keep
        // handlers from a replaced presenter.
        if (presenterDirtyFlags != 0) {
            this.mboundView1.setOnClickListener(presenterOnSaveClickAndroidViewViewOnClickListener);
            // Hands the presenter's selected lock list, or null without a presenter, to the static
            // LockContainerView.setLocks adapter, applied to the SharedLockContainerView.
            LockContainerView.setLocks(this.sharedLockContainer, presenterSelectedLocks);
            this.editText.setOnClickListener(presenterOnConfirmAndroidViewViewOnClickListener);
            this.deleteText.setOnClickListener(presenterOnCancelAndroidViewViewOnClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accessLabel, presenterPlaceName);
            // The three check rows get OnClickListener objects straight from the presenter getters
            // rather than cached forwarding classes; restrictedCheck takes the start time listener
            // and unlimitedCheck the refresh listener.
            TwoLinesCheckText.setClickListener(this.recurringCheck, presenterRecurringTimeClickListenerAndroidViewViewOnClickListener);
            TwoLinesCheckText.setClickListener(this.restrictedCheck, presenterStartTimeClickListenerAndroidViewViewOnClickListener);
            TwoLinesCheckText.setClickListener(this.unlimitedCheck, presenterRefreshClickListenerAndroidViewViewOnClickListener);
        }
        // Only bit 2 selects this block, so labels, titles and text sizes are read from resources
        // on invalidateAll() passes, not on ordinary person or presenter changes.
        if ((dirtyFlags & 4) != 0) {
            // Each string and dimension is resolved through the target view's own resources; both
            // switches use the same text size dimension.
            SwitchWrapper.setLabel(this.ownerSwitch, this.ownerSwitch.getResources().getString(R.string.owner));
            SwitchWrapper.setTextSize(this.ownerSwitch, this.ownerSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));
            SwitchWrapper.setLabel(this.notifyMeSwitch, this.notifyMeSwitch.getResources().getString(R.string.notify_me));
            SwitchWrapper.setTextSize(this.notifyMeSwitch, this.notifyMeSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));
            TwoLinesCheckText.setTitle(this.recurringCheck, this.recurringCheck.getResources().getString(R.string.recurring));
            TwoLinesCheckText.setTitle(this.restrictedCheck, this.restrictedCheck.getResources().getString(R.string.restricted));
            TwoLinesCheckText.setTitle(this.unlimitedCheck, this.unlimitedCheck.getResources().getString(R.string.unlimited_access));
        }
        // Person values are written last; recurringChecked starts false and is only ever raised to
        // true in the person block above.
        if (personDirtyFlags != 0) {
            TwoLinesCheckText.setCheckedState(this.recurringCheck, recurringChecked);
            TwoLinesCheckText.setValueText(this.recurringCheck, personRecurringTimeStr);
            TwoLinesCheckText.setCheckedState(this.restrictedCheck, restrictedChecked);
            TwoLinesCheckText.setValueText(this.restrictedCheck, personRestrictedTimeStr);
            TwoLinesCheckText.setCheckedState(this.unlimitedCheck, personUnlimited);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fullNameText, personFullName);
        }
    }

    /**
     * Forwards clicks on mboundView1 to onSaveClick of the bound presenter, holding only that
     * reference so one instance serves across presenter changes.
     */
    public static class FirstClickListener implements OnClickListener {
        private PersonProfileViewModel value;

        /**
         * Stores the presenter and returns null for a null one, so the binding installs no
         * listener instead of one that would dereference null in onClick.
         */
        public FirstClickListener bindPresenter(PersonProfileViewModel presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            // Depends on bindPresenter having stored a non-null presenter before this listener was
            // attached to a view.
            this.value.onSaveClick(arg0);
        }
    }

    /**
     * Forwards editText clicks to onConfirmClick, with the same null rule as FirstClickListener.
     */
    public static class SecondClickListener implements OnClickListener {
        private PersonProfileViewModel value;

        public SecondClickListener bindPresenter(PersonProfileViewModel presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onConfirmClick(arg0);
        }
    }

    /**
     * Forwards deleteText clicks to onCancelClick, with the same null rule as FirstClickListener.
     */
    public static class ThirdClickListener implements OnClickListener {
        private PersonProfileViewModel value;

        public ThirdClickListener bindPresenter(PersonProfileViewModel presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onCancelClick(arg0);
        }
    }
}
