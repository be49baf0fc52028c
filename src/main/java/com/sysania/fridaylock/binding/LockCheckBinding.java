/*
 * Binds one lock to a check-and-label widget: the checked state follows the lock's shared flag and
 * the label follows its name. setLock registers the lock in slot 0 and sets bit 0. Observed
 * changes set bit 0 for a whole-object change or bit 1 for property id 21. executeBindings
 * snapshots the flags and uses two masks, so a bit-1 change refreshes only the label, while bit 0
 * or a full rebind refreshes both.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.widgets.CheckTextWrapper;

public class LockCheckBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final CheckTextWrapper checkWrapper;
    @Nullable
    private Lock lock;
    // bit 0: lock, bit 1: lock property change, bit 2: rebind everything
    private long dirtyFlags = -1;

    public LockCheckBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.checkWrapper = (CheckTextWrapper) bindings[0];
        this.checkWrapper.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone is the full-rebind marker; it falls within both masks, 0x5 and 0x7, that
            // executeBindings uses.
            dirtyFlags = 0x4L;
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

    public void setLock(@Nullable Lock lock) {
        // Registration in slot 0 is what routes later change events from this lock to
        // onLockChanged.
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Nullable
    public Lock getLock() {
        return lock;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onLockChanged((Lock) object, fieldId);
        }
        return false;
    }

    private boolean onLockChanged(Lock lock, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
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
        boolean booleanLockShared = false;
        Lock lock = this.lock;

        String lockName = null;

        // Example: flags 0x2 give 0x2 & 0x5 = 0, so the shared flag is neither read nor applied,
        // while 0x2 & 0x7 = 2 reloads the name. A null lock yields an unchecked state and a null
        // name.
        if ((dirtyFlags & 0x5L) != 0) {
            if (lock != null) {
                // read lock.shared
                booleanLockShared = lock.getShared();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            if (lock != null) {
                // read lock.name
                lockName = lock.getName();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            CheckTextWrapper.setChecked(this.checkWrapper, booleanLockShared);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            CheckTextWrapper.setText(this.checkWrapper, lockName);
        }
    }
}
