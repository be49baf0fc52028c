/*
 * Binds a layout of six number pickers and four text views to a RestrictedTimePickerPresenter,
 * turning taps on two of the texts into presenter calls. The constructor finds every view once
 * through mapBindings and schedules a first pass. setModel stores the presenter and sets dirty bit
 * 0x1, while invalidateAll sets bit 0x2. mDirtyFlags is the state these setters share with
 * executeBindings, and it is read and written under the binding's own lock. Each pass snapshots
 * and clears the flags; if either bit was set, it attaches cached listeners that forward to
 * onDoneClicked and onCancelClicked, or detaches them when no presenter is set.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.RestrictedTimePickerPresenter;
import com.sysania.fridaylock.views.widgets.CustomNumberPicker;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LoopScheduleBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that carry no binding expression to their slots 3 to 10 in the array
     * that mapBindings fills. Slots 0 to 2 are found through their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 means the presenter was replaced or reported a change, and bit 0x2 means a full
     * rebind. Zero means no pass is pending.
     */
    private long mDirtyFlags;
    @NonNull
    private final CustomTextView endActionText;
    @NonNull
    public final CustomNumberPicker loopEndsDate;
    @NonNull
    public final CustomNumberPicker loopEndsHours;
    @NonNull
    public final CustomNumberPicker loopEndsMinutes;
    @NonNull
    public final CustomNumberPicker loopStartsDate;
    @NonNull
    public final CustomNumberPicker loopStartsHours;
    @NonNull
    public final CustomNumberPicker loopStartsMinutes;
    /**
     * Created on the first pass that has a presenter and reused afterwards, so a new presenter
     * only retargets the same listener objects through withHandler.
     */
    private StartActionClickListener mListener1;
    private EndActionClickListener mListener2;
    @Nullable
    private RestrictedTimePickerPresenter handler;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final CustomTextView startActionText;
    @NonNull
    public final CustomTextView textEnds;
    @NonNull
    public final CustomTextView textStarts;

    static {
        sViewsWithIds = new SparseIntArray();
        LoopScheduleBinding.sViewsWithIds.put(R.id.text_starts, 3);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_starts_date, 4);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_starts_hours, 5);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_starts_minutes, 6);
        LoopScheduleBinding.sViewsWithIds.put(R.id.text_ends, 7);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_ends_date, 8);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_ends_hours, 9);
        LoopScheduleBinding.sViewsWithIds.put(R.id.loop_ends_minutes, 10);
    }

    public LoopScheduleBinding(@NonNull final android.databinding.DataBindingComponent component, @NonNull final View view) {
        // The 1 reserves one observable slot, which setModel uses for the presenter as slot 0.
        super(component, view, 1);
        // -1 is transient: invalidateAll below overwrites it with the full-rebind bit.
        mDirtyFlags = -1L;
        // 11 is the slot count, 0 to 10. Every cast below depends on that slot holding the
        // matching view type in the layout.
        final Object[] bindings = mapBindings(component, view, 11, LoopScheduleBinding.sIncludes, LoopScheduleBinding.sViewsWithIds);
        loopEndsDate = (CustomNumberPicker) bindings[8];
        loopEndsHours = (CustomNumberPicker) bindings[9];
        loopEndsMinutes = (CustomNumberPicker) bindings[10];
        loopStartsDate = (CustomNumberPicker) bindings[4];
        loopStartsHours = (CustomNumberPicker) bindings[5];
        loopStartsMinutes = (CustomNumberPicker) bindings[6];
        this.root = (LinearLayout) bindings[0];
        // Clearing the tag removes the binding marker from the views reached by tag. Views taken
        // through sViewsWithIds keep their tags.
        this.root.setTag(null);
        this.endActionText = (CustomTextView) bindings[1];
        this.endActionText.setTag(null);
        this.startActionText = (CustomTextView) bindings[2];
        this.startActionText.setTag(null);
        this.textEnds = (CustomTextView) bindings[7];
        this.textStarts = (CustomTextView) bindings[3];
        this.setRootTag(view);
        // Schedules the first pass even if setModel is never called. With no presenter that pass
        // sets both action texts' click listeners to null.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. A pending 0x1 is dropped, but 0x2 falls inside the 0x3 mask
            // in executeBindings(), so the handler is still rebound.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setModel(@Nullable final RestrictedTimePickerPresenter handler) {
        // Registering before storing routes later change notifications from this presenter into
        // onFieldChange with local field id 0.
        this.updateRegistration(0, handler);
        this.handler = handler;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(34);
        // Only schedules a pass. The ORed bit stays set, together with any others, until
        // executeBindings clears them.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Slot 0 is the only registration, and the && keeps the cast from running for any other
        // slot.
        return localFieldId == 0 && this.onModelChange((RestrictedTimePickerPresenter) object, fieldId);
    }

    private boolean onModelChange(final RestrictedTimePickerPresenter restrictedTimePickerPresenter, final int fieldId) {
        // Only field id 0 marks the presenter dirty, and returning true asks for a rebind. Any
        // other field id returns false and leaves the views as they are.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that lands during this pass sets
            // bits for the next pass instead of being wiped here.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final RestrictedTimePickerPresenter handler = this.handler;
        // Example: the constructor leaves 0x2 and a setModel call before the first pass ORs in
        // 0x1. The snapshot is then 0x3, and 0x3 & 0x3 is nonzero. A pass with neither bit set
        // leaves the listeners untouched.
        final long handlerDirty = mDirtyFlags & 0x3L;
        StartActionClickListener startListener = null;
        EndActionClickListener endListener;
        if (handlerDirty != 0L && handler != null) {
            StartActionClickListener mListener1;
            if (this.mListener1 == null) {
                mListener1 = new StartActionClickListener();
                this.mListener1 = mListener1;
            } else {
                mListener1 = this.mListener1;
            }
            // The presenter is not null here, so withHandler returns the cached listener itself.
            startListener = mListener1.withHandler(handler);
            EndActionClickListener mListener2;
            if (this.mListener2 == null) {
                mListener2 = new EndActionClickListener();
                this.mListener2 = mListener2;
            } else {
                mListener2 = this.mListener2;
            }
            endListener = mListener2.withHandler(handler);
        } else {
            // A null presenter leaves both listeners null, so the block below detaches them.
            endListener = null;
        }
        // Runs even when the presenter is null, so setModel(null) removes the click listeners from
        // both action texts.
        if (handlerDirty != 0L) {
            this.endActionText.setOnClickListener(endListener);
            this.startActionText.setOnClickListener(startListener);
        }
    }

    /**
     * Click listener for endActionText. withHandler stores the presenter and returns null for a
     * null one, so the caller gets no listener rather than one with nothing to call.
     */
    public static class EndActionClickListener implements View.OnClickListener {
        private RestrictedTimePickerPresenter handler;

        public EndActionClickListener withHandler(final RestrictedTimePickerPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            // Calls whichever presenter the last withHandler stored. executeBindings attaches this
            // listener only after storing a non-null one.
            this.handler.onCancelClicked(view);
        }
    }

    /**
     * Same contract as EndActionClickListener, forwarding to onDoneClicked.
     */
    public static class StartActionClickListener implements View.OnClickListener {
        private RestrictedTimePickerPresenter handler;

        public StartActionClickListener withHandler(final RestrictedTimePickerPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onDoneClicked(view);
        }
    }
}
