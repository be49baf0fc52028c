/*
 * Binds one history entry to a row layout: an icon picked from the entry's code, its description,
 * and a formatted time. setActivity stores the model, registers it for change events in slot 0 and
 * sets bit 0. Observed whole-object changes arrive through onFieldChange and set the same bit.
 * executeBindings takes and clears the dirty bits under the instance lock, then recomputes and
 * pushes all three values whenever any bit is set. The setter, the change callbacks and the
 * binding pass all share the dirty flags, so every access to them is synchronized.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.models.Activity;
import com.sysania.fridaylock.presenters.HistoryViewModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class ActivityItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @Nullable
    private Activity activity;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final CustomTextView tvDescription;
    @NonNull
    private final CustomTextView tvTime;
    // bit 0: activity, bit 1: rebind everything
    private long dirtyFlags = -1;

    public ActivityItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed slot, which setActivity uses for the activity.
        super(bindingComponent, root, 1);
        // mapBindings returns the four bound views indexed by binding position, with index 0 being
        // the root itself; each view's tag is cleared once it has been located.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivIcon = (ImageView) bindings[1];
        this.ivIcon.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDescription = (CustomTextView) bindings[2];
        this.tvDescription.setTag(null);
        this.tvTime = (CustomTextView) bindings[3];
        this.tvTime.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first binding pass fills the views even before any
        // activity has been set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than ORing into them: bit 1 alone is enough, because
            // executeBindings tests the mask 0x3.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit, including the full-rebind bit set by the constructor, means a binding
        // pass is still owed.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Refuses every variable id, so the activity can only be supplied through setActivity.
        return false;
    }

    public void setActivity(@Nullable Activity activity) {
        // Registering before the field is assigned moves the slot-0 listener from the old activity
        // to the new one, so later changes on the new activity reach onActivityChanged.
        updateRegistration(0, activity);
        this.activity = activity;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onActivityChanged((Activity) object, fieldId);
        }
        return false;
    }

    private boolean onActivityChanged(Activity activity, int fieldId) {
        // Only field id 0 marks the row dirty; any other property id is ignored and reported as
        // unhandled by returning false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the flags under the lock means a change that arrives while the
            // views are being updated sets fresh bits and triggers another pass instead of being
            // lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String activityDescription = null;
        Activity activity = this.activity;
        String activityCode = null;
        String activityHappenedOn = null;
        Drawable HistoryViewModelStatusIconActivityCode = null;
        String AppUtilsFormatHistoryDateActivityHappenedOn = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With no activity, the description, code and date stay null, but they are still
            // passed to the icon and date helpers, and the views are set from those results.
            if (activity != null) {
                // read activity.description
                activityDescription = activity.getDescription();
                // read activity.code
                activityCode = activity.getCode();
                // read activity.happenedOn
                activityHappenedOn = activity.getHappenedOn();
            }

            HistoryViewModelStatusIconActivityCode = HistoryViewModel.getStatusIcon(activityCode);
            AppUtilsFormatHistoryDateActivityHappenedOn = AppUtils.formatHistoryDate(activityHappenedOn);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivIcon, HistoryViewModelStatusIconActivityCode);
            TextViewBindingAdapter.setText(this.tvDescription, activityDescription);
            TextViewBindingAdapter.setText(this.tvTime, AppUtilsFormatHistoryDateActivityHappenedOn);
        }
    }
}
