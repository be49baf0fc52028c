/*
 * Holds the views of a welcome layout, a root, a text and a logo, with no variables and no
 * listeners. The constructor finds the three views once through mapBindings and runs
 * invalidateAll, and each later pass only clears the dirty flag.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class WelcomeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The text and logo come from their ids at slots 1 and 2. The root at slot 0 is found by its
     * binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView logo;
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final CustomTextView welcomeText;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        WelcomeBinding.sViewsWithIds.put(R.id.text_welcome, 1);
        WelcomeBinding.sViewsWithIds.put(R.id.logo, 2);
    }

    public WelcomeBinding(@NonNull final android.databinding.DataBindingComponent component, @NonNull final View view) {
        // Zero observable slots, since nothing in this binding is registered for changes.
        super(component, view, 0);
        mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(component, view, 3, WelcomeBinding.sIncludes, WelcomeBinding.sViewsWithIds);
        this.logo = (ImageView) bindings[2];
        (this.root = (LinearLayout) bindings[0]).setTag(null);
        this.welcomeText = (CustomTextView) bindings[1];
        this.setRootTag(view);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only flag and marks only that a pass is pending.
            mDirtyFlags = 1L;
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
        // No variable exists, so every id returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to bind. The pass only clears the flags, after which hasPendingBindings() reports false.
        synchronized (this) {
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No slot is registered, so every call reports no change.
        return false;
    }
}
