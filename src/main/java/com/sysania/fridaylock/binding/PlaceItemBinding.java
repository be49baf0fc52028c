/*
 * Binds one place item layout to a Place, showing its name in the placeName text view. setPlace()
 * and whole-object change events raise bit 0x1, and invalidateAll() raises the full-refresh bit
 * 0x2. executeBindings() takes and clears those bits under the object's lock before writing the
 * text.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class PlaceItemBinding extends ViewDataBinding {
    // Bit set of bindings that still have to be applied.
    private long dirtyFlags = -1L;
    @Nullable
    private Place place;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final View placeDivider;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final CustomTextView placeName;
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    public PlaceItemBinding(@NonNull final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // One observable slot, used for the place.
        super(bindingComponent, root, 1);
        // Four views; sViewsWithIds maps the divider and the recycler view to indices 2 and 3 by
        // view id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, PlaceItemBinding.sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.placeDivider = (View)bindings[2];
        this.recyclerView = (RecyclerView)bindings[3];
        this.placeName = (CustomTextView)bindings[1];
        this.placeName.setTag(null);
        setRootTag(root);
        // Overwrites the initial all-ones flags with 0x2 so the first pass sets the name.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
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
        // Always refuses id-based assignment; use setPlace().
        return false;
    }

    public void setPlace(@Nullable final Place place) {
        // Slot 0 routes the place's change events to onChangePlace().
        updateRegistration(0, place);
        this.place = place;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangePlace((Place)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangePlace(final Place place, final int fieldId) {
        // Only a whole-object change (field id 0) is tracked; a change reported under any other id
        // is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // This local shadows the placeName view field, which is why the view is reached through
        // this.placeName below.
        String placeName = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final Place place = this.place;
        // Example: setPlace(null) gives dirtyFlags 0x1. 0x1 & 0x3 is nonzero but place is null, so
        // the text is set to null and the previous name is cleared.
        if ((dirtyFlags & 0x3L) != 0x0L && place != null) {
            placeName = place.getPlaceName();
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.placeName, placeName);
        }
    }

    static {
        (sViewsWithIds = new SparseIntArray()).put(R.id.place_divider, 2);
        PlaceItemBinding.sViewsWithIds.put(R.id.recycler_activity, 3);
    }
}
