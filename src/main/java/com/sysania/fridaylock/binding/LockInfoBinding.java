/*
 * Displays a Lock's name and place name in two text views and updates them field by field. The
 * lock is observed as local field 0. A whole-object notification sets bit 1, while two specific
 * property ids set bits 2 and 4, so executeBindings rewrites only the text whose value may have
 * changed. setLock and invalidateAll mark both texts through bits 1 and 8.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LockInfoBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    /**
     * The root and both text views are reached through binding tags, so no id map is needed.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    private long dirtyFlags = -1;
    @Nullable
    private Lock lock;
    @NonNull
    public final CustomTextView nameText;
    @NonNull
    public final CustomTextView placeNameText;
    @NonNull
    private final LinearLayout rootLayout;

    public LockInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        Object[] objects = mapBindings(bindingComponent, view, 3, INCLUDES, VIEWS_WITH_IDS);
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        this.placeNameText = (CustomTextView) objects[2];
        this.placeNameText.setTag(null);
        this.nameText = (CustomTextView) objects[1];
        this.nameText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Both text masks include 8, so both texts are written on the first pass after
            // construction.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setLock(@Nullable Lock lock) {
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeLock((Lock) object, fieldId);
    }

    // dirty bits: 1 whole lock, 2 name, 4 place name, 8 everything
    private boolean onChangeLock(Lock lock, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 21) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 24) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        String lockRoom;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Lock lock = this.lock;
        String str = null;
        // Mask 15 means any bit is set. Mask 13 picks the bits that touch the place name, and mask
        // 11 picks those that touch the name. Example: a notification with id 24 leaves the flags
        // at 4; 4 & 13 is nonzero and 4 & 11 is zero, so only placeNameText is rewritten.
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 13) != 0 && lock != null) {
                lockRoom = lock.getPlaceName();
            } else {
                // Null when the lock is absent, so the place text is written as null.
                lockRoom = null;
            }
            if ((dirtyFlags & 11) != 0 && lock != null) {
                str = lock.getName();
            }
        } else {
            lockRoom = null;
        }
        // Each text is written only under its own mask, so a name-only change never touches the
        // place name view.
        if ((dirtyFlags & 13) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.placeNameText, lockRoom);
        }
        if ((dirtyFlags & 11) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, str);
        }
    }
}
