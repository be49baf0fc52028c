/*
 * Pushes a list of locks into a LockContainerView through its static setLocks adapter. setLocks
 * stores the list, sets dirty bit 2 and schedules a rebind, and invalidateAll sets bit 4.
 * executeBindings passes the list, possibly null, to the container whenever either bit is present.
 * The place is stored by setPlace and handled in onFieldChange, but the container update reads
 * only the list.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.views.widgets.LockContainerView;

import java.util.ArrayList;

public class LockListBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    private long dirtyFlags = -1;
    @NonNull
    private final LockContainerView lockContainer;
    @Nullable
    private ArrayList<Lock> locks;
    @Nullable
    private Place place;

    public LockListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        // The layout has one bound view, the container at slot 0, which is also the root.
        this.lockContainer = (LockContainerView) mapBindings(bindingComponent, view, 1, INCLUDES, VIEWS_WITH_IDS)[0];
        this.lockContainer.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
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

    /**
     * The list itself is not observed, so adding to or removing from the same ArrayList does not
     * trigger a rebind; setLocks must be called again.
     */
    public void setLocks(@Nullable ArrayList<Lock> locks) {
        this.locks = locks;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    /**
     * Stores the place without setting a dirty bit or scheduling a rebind.
     */
    public void setPlace(@Nullable Place place) {
        this.place = place;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangePlace((Place) object, fieldId);
    }

    private boolean onChangePlace(Place place, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        ArrayList<Lock> locksGet;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ArrayList<Lock> locks = this.locks;
        // Mask 6 covers bits 2 and 4 but not the place bit 1. Example: setLocks on a fresh binding
        // gives flags 6, so the container receives the list.
        if ((dirtyFlags & 6) != 0) {
            locksGet = locks;
        } else {
            locksGet = null;
        }
        if ((dirtyFlags & 6) != 0) {
            // When no locks were set, null is handed to the adapter as is.
            LockContainerView.setLocks(this.lockContainer, locksGet);
        }
    }
}
