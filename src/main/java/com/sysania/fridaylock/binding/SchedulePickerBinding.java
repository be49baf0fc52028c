/*
 * Wires a RecurringTimePickerPresenter's actions into the recurring schedule picker: the day
 * toggles, the startsText control and the endsText control. No text or number picker values are
 * bound; the four pickers and the other views are only looked up and exposed as fields.
 * setSchedule and change notifications OR a bit into mDirtyFlags and request a rebind, and
 * executeBindings() later attaches listeners from the current presenter. Two cached listener
 * classes are rebound to each new presenter.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.RecurringTimePickerPresenter;
import com.sysania.fridaylock.views.widgets.CustomNumberPicker;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.DaysLayout;

/**
 * Binds a RecurringTimePickerPresenter, held as schedule, to the picker. Bit 0 marks the schedule
 * dirty and bit 1 requests a full rebind; both lead to the same work in executeBindings().
 */
public class SchedulePickerBinding extends ViewDataBinding {
    /**
     * No layouts are included, so mapBindings receives null for included layouts.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 11 hold views found by id with no binding expressions, among them the four number
     * pickers.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final DaysLayout daysLayout;
    @NonNull
    public final CustomNumberPicker endHourPicker;
    @NonNull
    public final CustomNumberPicker endMinutePicker;
    @NonNull
    public final CustomNumberPicker startHourPicker;
    @NonNull
    public final CustomNumberPicker startMinutePicker;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final CustomTextView startsText;
    @NonNull
    public final CustomTextView endsText;
    @NonNull
    public final CustomTextView labelText;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final RelativeLayout repeatContainer;
    /**
     * Current presenter; null makes the next pass detach the day, cancel and confirm listeners.
     */
    @Nullable
    private RecurringTimePickerPresenter schedule;
    // Bit 0: schedule changed, bit 1: full rebind.
    private long mDirtyFlags = -1;
    /**
     * Cached listeners created on the first pass that has a presenter and rebound on later passes.
     */
    private FirstClickListener scheduleOnCancelClickedAndroidViewViewOnClickListener;
    private SecondClickListener scheduleOnConfirmClickedAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.text_starts, 5);
        sViewsWithIds.put(R.id.layout_loops, 6);
        sViewsWithIds.put(R.id.loop_starts_rec_hours, 7);
        sViewsWithIds.put(R.id.loop_starts_rec_minutes, 8);
        sViewsWithIds.put(R.id.text_ends, 9);
        sViewsWithIds.put(R.id.loop_ends_rec_hours, 10);
        sViewsWithIds.put(R.id.loop_ends_rec_minutes, 11);
    }

    /**
     * Resolves the 12 views; the 1 given to the superclass means one observed object, the schedule
     * at local id 0.
     */
    public SchedulePickerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.daysLayout = (DaysLayout) bindings[3];
        // Only views reached through binding tags get their tag cleared; the id-mapped pickers,
        // labels and container keep theirs.
        this.daysLayout.setTag(null);
        this.repeatContainer = (RelativeLayout) bindings[6];
        this.endHourPicker = (CustomNumberPicker) bindings[10];
        this.endMinutePicker = (CustomNumberPicker) bindings[11];
        this.startHourPicker = (CustomNumberPicker) bindings[7];
        this.startMinutePicker = (CustomNumberPicker) bindings[8];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.startsText = (CustomTextView) bindings[1];
        this.startsText.setTag(null);
        this.endsText = (CustomTextView) bindings[2];
        this.endsText.setTag(null);
        this.titleText = (CustomTextView) bindings[9];
        this.labelText = (CustomTextView) bindings[5];
        this.container = (FrameLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 is the full-rebind bit. Since executeBindings() tests mask 3, it runs the same path as a
            // schedule change.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while any bit is set, including the initial -1, until executeBindings() zeroes
        // the flags.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, so the schedule can only be assigned through setSchedule.
        return false;
    }

    /**
     * Moves change observation to the presenter under local id 0, sets bit 0 and requests a
     * rebind; listeners are attached later in executeBindings().
     */
    public void setSchedule(@Nullable RecurringTimePickerPresenter schedule) {
        updateRegistration(0, schedule);
        this.schedule = schedule;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onScheduleChanged((RecurringTimePickerPresenter) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onScheduleChanged(RecurringTimePickerPresenter schedule, int fieldId) {
        // Only field id 0 counts as a change; any other field id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Listener locals start null, so a pass with no presenter hands null to every view and
        // removes the old handlers.
        SecondClickListener scheduleOnConfirmClickedAndroidViewViewOnClickListener = null;
        OnClickListener scheduleDayToggleListenerAndroidViewViewOnClickListener = null;
        FirstClickListener scheduleOnCancelClickedAndroidViewViewOnClickListener = null;
        // Flags are copied and cleared under the lock, so a change arriving during this pass
        // triggers another one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RecurringTimePickerPresenter presenter = this.schedule;
        // Reads from the presenter only when flags & 3 is nonzero and the presenter is set.
        // Example: setSchedule(null) leaves flags 1, so this block is skipped but the write block
        // below still runs with nulls.
        if (!((dirtyFlags & 3) == 0 || presenter == null)) {
            if (this.scheduleOnCancelClickedAndroidViewViewOnClickListener == null) {
                scheduleOnCancelClickedAndroidViewViewOnClickListener = new FirstClickListener();
                this.scheduleOnCancelClickedAndroidViewViewOnClickListener = scheduleOnCancelClickedAndroidViewViewOnClickListener;
            } else {
                scheduleOnCancelClickedAndroidViewViewOnClickListener = this.scheduleOnCancelClickedAndroidViewViewOnClickListener;
            }
            // bindPresenter returns the cached instance here because presenter is non-null.
            scheduleOnCancelClickedAndroidViewViewOnClickListener = scheduleOnCancelClickedAndroidViewViewOnClickListener.bindPresenter(presenter);
            if (this.scheduleOnConfirmClickedAndroidViewViewOnClickListener == null) {
                scheduleOnConfirmClickedAndroidViewViewOnClickListener = new SecondClickListener();
                this.scheduleOnConfirmClickedAndroidViewViewOnClickListener = scheduleOnConfirmClickedAndroidViewViewOnClickListener;
            } else {
                scheduleOnConfirmClickedAndroidViewViewOnClickListener = this.scheduleOnConfirmClickedAndroidViewViewOnClickListener;
            }
            scheduleOnConfirmClickedAndroidViewViewOnClickListener = scheduleOnConfirmClickedAndroidViewViewOnClickListener.bindPresenter(presenter);
            // The day toggle listener comes straight from the presenter rather than from a cached
            // forwarding class.
            scheduleDayToggleListenerAndroidViewViewOnClickListener = presenter.dayToggleListener();
        }
        if ((dirtyFlags & 3) != 0) {
            // Hands the day toggle listener, or null, to the static DaysLayout adapter.
            DaysLayout.setAllOnClickListeners(this.daysLayout, scheduleDayToggleListenerAndroidViewViewOnClickListener);
            // endsText is the save control the presenter disables until a day is picked.
            this.startsText.setOnClickListener(scheduleOnCancelClickedAndroidViewViewOnClickListener);
            this.endsText.setOnClickListener(scheduleOnConfirmClickedAndroidViewViewOnClickListener);
        }
    }

    /**
     * Forwards startsText clicks to onCancelClicked; bindPresenter returns null for a null
     * presenter, so no listener is attached that would fail in onClick.
     */
    public static class FirstClickListener implements OnClickListener {
        private RecurringTimePickerPresenter value;

        public FirstClickListener bindPresenter(RecurringTimePickerPresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onCancelClicked(arg0);
        }
    }

    /**
     * Forwards endsText clicks to onConfirmClicked, with the same null rule as FirstClickListener.
     */
    public static class SecondClickListener implements OnClickListener {
        private RecurringTimePickerPresenter value;

        public SecondClickListener bindPresenter(RecurringTimePickerPresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onConfirmClicked(arg0);
        }
    }
}
