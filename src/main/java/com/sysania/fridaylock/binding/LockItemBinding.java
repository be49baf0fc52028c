/*
 * Binds a lock row from two sources. A LockSwitchViewModel supplies the action label, visibility,
 * click target, and retry and fail counts. A Lock supplies remote, active, low-battery and status
 * values, which drive the name's enabled state and the switch widget. Each source has its own
 * observed slot (0 and 1) and dirty bit, and two property ids on the view model get separate bits
 * so that each refreshes only its own text. executeBindings snapshots the flags, reads only the
 * values whose mask matches, then applies each group of view updates under the same mask.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.LockSwitchViewModel;

public class LockItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @Nullable
    private LockSwitchViewModel lockItem;
    @Nullable
    private Lock lock;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout layoutContainer;
    /**
     * Created lazily on the first pass that has a view model and reused afterwards; each such pass
     * points it at the current view model.
     */
    private LockClickListener clickListener;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvName;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.LockSwitch switchLock;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvStatus;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvRemote;
    // bits 0-1: lockItem and lock, bits 2-3: lockItem property changes, bit 4: rebind everything
    private long dirtyFlags = -1;

    public LockItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observed slots: 0 for lockItem and 1 for lock.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.layoutContainer = (LinearLayout) bindings[2];
        this.layoutContainer.setTag(null);
        this.tvName = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
        this.tvName.setTag(null);
        this.switchLock = (com.sysania.fridaylock.views.widgets.LockSwitch) bindings[1];
        this.switchLock.setTag(null);
        this.tvStatus = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[5];
        this.tvStatus.setTag(null);
        this.tvRemote = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[4];
        this.tvRemote.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 appears in every mask in executeBindings (0x11, 0x12, 0x15, 0x19), so it
            // refreshes every view.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setLockItem(@Nullable LockSwitchViewModel lockItem) {
        updateRegistration(0, lockItem);
        this.lockItem = lockItem;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Nullable
    public LockSwitchViewModel getLockItem() {
        return lockItem;
    }

    public void setLock(@Nullable Lock lock) {
        updateRegistration(1, lock);
        this.lock = lock;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onLockItemChanged((LockSwitchViewModel) object, fieldId);
            case 1:
                return onLockChanged((Lock) object, fieldId);
        }
        return false;
    }

    private boolean onLockItemChanged(LockSwitchViewModel lockItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onLockChanged(Lock lock, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String lockItemRetryCount = null;
        int lockItemVisibility = 0;
        LockSwitchViewModel lockItem = this.lockItem;
        LockClickListener clickListenerWithLockItemLockItem = null;
        String lockItemFailCount = null;
        boolean lockRemote = false;
        boolean booleanLockActive = false;
        String lockStatus = null;
        String lockItemActionLabel = null;
        boolean booleanSwitchLockPressed = false;
        boolean lockLowBattery = false;
        Lock lock = this.lock;

        // 0x1d is the union of every bit that involves lockItem (0x1, 0x4, 0x8, 0x10), so the view
        // model is not read at all when only the lock changed (flags 0x2).
        if (((dirtyFlags & 0x1dL) != 0)) {

            if (((dirtyFlags & 0x19L) != 0)) {
                if (lockItem != null) {
                    // read lockItem.retryCount
                    lockItemRetryCount = lockItem.getRetryCount();
                }
            }
            // Visibility, label and listener follow only a new view model or a full rebind; with
            // flags 0x8, the check 0x8 & 0x11 = 0 skips them.
            if (((dirtyFlags & 0x11L) != 0)) {
                if (lockItem != null) {
                    // read lockItem.visibility
                    lockItemVisibility = lockItem.getVisibility();
                    // read lockItem.actionLabel
                    lockItemActionLabel = lockItem.getActionLabel();

                    {
                        // The listener is bound only when lockItem is non-null; otherwise the
                        // local stays null and the name's click listener is cleared below.
                        if (clickListener == null) {
                            clickListener = new LockClickListener();
                        }
                        clickListenerWithLockItemLockItem = clickListener.withLockItem(lockItem);
                    }
                }
            }
            if (((dirtyFlags & 0x15L) != 0)) {
                if (lockItem != null) {
                    // read lockItem.failCount
                    lockItemFailCount = lockItem.getFailCount();
                }
            }
        }
        // Lock values are read only when bit 1 or bit 4 is set. A null lock leaves every flag
        // false and the status null, and those values are still pushed to the views.
        if (((dirtyFlags & 0x12L) != 0)) {
            if (lock != null) {
                // read lock.remote
                lockRemote = lock.isRemote();
                // read lock.active
                booleanLockActive = lock.isActive();
                // The active value feeds both the name's enabled state and setDimmed on the
                // switch.
                booleanSwitchLockPressed = lock.isActive();
                // read lock.lowBattery
                lockLowBattery = lock.isLowBattery();
                // read lock.status
                lockStatus = lock.getStatus();
            }
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // A null lockItem leaves visibility at 0, which equals View.VISIBLE, so the container
            // stays shown with a null label and no click handler.
            this.layoutContainer.setVisibility(lockItemVisibility);
            this.tvName.setOnClickListener(clickListenerWithLockItemLockItem);
            TextViewBindingAdapter.setText(this.tvName, lockItemActionLabel);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.tvName.setEnabled(booleanLockActive);
            com.sysania.fridaylock.views.widgets.LockSwitch.setLowBattery(switchLock, lockLowBattery);
            com.sysania.fridaylock.views.widgets.LockSwitch.setForceStatus(switchLock, lockRemote);
            com.sysania.fridaylock.views.widgets.LockSwitch.setDimmed(switchLock, booleanSwitchLockPressed);
            com.sysania.fridaylock.views.widgets.LockSwitch.setLockStatus(switchLock, lockStatus);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.tvStatus, lockItemRetryCount);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.tvRemote, lockItemFailCount);
        }
    }

    public static class LockClickListener implements View.OnClickListener {
        private LockSwitchViewModel lockItem;

        /**
         * Returns null for a null view model, so passing the result to setOnClickListener removes
         * the handler; the field is overwritten either way.
         */
        public LockClickListener withLockItem(LockSwitchViewModel lockItem) {
            this.lockItem = lockItem;
            return (lockItem == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Delegates to the view model last given to withLockItem; the listener keeps that
            // reference until the next rebind.
            this.lockItem.onActionClicked(view);
        }
    }

}
