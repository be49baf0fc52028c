/*
 * Binds a list screen layout to a TimezonePresenter. The constructor collects the container, the
 * RecyclerView and two action texts, setModel stores the presenter, and executeBindings wires the
 * two texts to nested listeners that call the presenter. mDirtyFlags uses 0x1 for a new or changed
 * presenter and 0x2 for a full invalidate, and every pass that sees either bit rebinds both click
 * listeners. The RecyclerView is only located here; nothing in this class fills it.
 */
package com.sysania.fridaylock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.TimezonePresenter;

public class ListBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the RecyclerView is found by id, into slot 3; slots 0 to 2 are the views whose tags
        // the constructor clears.
        sViewsWithIds.put(R.id.list, 3);
    }
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    private final android.widget.LinearLayout container;
    @NonNull
    private final com.sysania.fridaylock.views.widgets.CustomTextView secondActionText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView firstActionText;
    // variables
    @Nullable
    private TimezonePresenter mModel;
    // listeners
    private FirstClickListener mPresenterCancelAndroidViewViewNullableTimezonePresenterOnCancelAndroidViewViewTimezonePresenterOnCancelAndroidViewView = null;
    /**
     * Cached listener instances, created once on the first pass with a non-null presenter and then
     * retargeted through setModel on later passes.
     */
    private SecondClickListener mPresenterChooseAndroidViewViewNullableTimezonePresenterOnChooseAndroidViewViewTimezonePresenterOnChooseAndroidViewView = null;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * Asks mapBindings for 4 slots, indexes 0 to 3. The 1 passed to super matches the single
     * observed presenter in slot 0.
     */
    public ListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[3];
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.secondActionText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[1];
        this.secondActionText.setTag(null);
        this.firstActionText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[2];
        this.firstActionText.setTag(null);
        setRootTag(root);
        // Requests the first pass with flag 0x2; until setModel supplies a presenter, that pass
        // leaves both texts with null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x2. That bit alone passes the 0x3 test, so a full
                // invalidate still rebinds both listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id; the presenter is supplied only through setModel.
        return false;
    }

    public void setModel(@Nullable TimezonePresenter Model) {
        // Registers the presenter as observed local field 0, so its notifications are routed to
        // onFieldChange and then to onChangeModel.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((TimezonePresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(TimezonePresenter Model, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the presenter dirty. Any other id returns false, so a
            // notification for a single property does not refresh these texts.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so bits set by a concurrent setModel or
        // notification survive for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sysania.fridaylock.presenters.TimezonePresenter model = mModel;
        FirstClickListener modelPresenterCancelAndroidViewViewNullable = null;
        SecondClickListener modelPresenterChooseAndroidViewViewNullable = null;

        // Both listeners come from the presenter, so when mModel is null they stay null and both
        // texts are left without click handlers.
        if ((dirtyFlags & 0x3L) != 0) {
            if (model != null) {
                modelPresenterCancelAndroidViewViewNullable = (mPresenterCancelAndroidViewViewNullableTimezonePresenterOnCancelAndroidViewViewTimezonePresenterOnCancelAndroidViewView == null) ? (mPresenterCancelAndroidViewViewNullableTimezonePresenterOnCancelAndroidViewViewTimezonePresenterOnCancelAndroidViewView = new FirstClickListener()) : mPresenterCancelAndroidViewViewNullableTimezonePresenterOnCancelAndroidViewViewTimezonePresenterOnCancelAndroidViewView;
                modelPresenterCancelAndroidViewViewNullable = modelPresenterCancelAndroidViewViewNullable.setModel(model);
                modelPresenterChooseAndroidViewViewNullable = (mPresenterChooseAndroidViewViewNullableTimezonePresenterOnChooseAndroidViewViewTimezonePresenterOnChooseAndroidViewView == null) ? (mPresenterChooseAndroidViewViewNullableTimezonePresenterOnChooseAndroidViewViewTimezonePresenterOnChooseAndroidViewView = new SecondClickListener()) : mPresenterChooseAndroidViewViewNullableTimezonePresenterOnChooseAndroidViewViewTimezonePresenterOnChooseAndroidViewView;
                modelPresenterChooseAndroidViewViewNullable = modelPresenterChooseAndroidViewViewNullable.setModel(model);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // secondActionText ends up calling onCancelClick, and firstActionText calls
            // onSaveClick.
            this.secondActionText.setOnClickListener(modelPresenterChooseAndroidViewViewNullable);
            this.firstActionText.setOnClickListener(modelPresenterCancelAndroidViewViewNullable);
        }
    }
    /**
     * Stores the presenter and calls its onCancelClick. Returning null for a null presenter lets
     * executeBindings pass the result straight to setOnClickListener; onClick has no null check of
     * its own.
     */
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private TimezonePresenter value;
        public SecondClickListener setModel(TimezonePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCancelClick(arg0);
        }
    }
    /**
     * Same shape as SecondClickListener, but it forwards clicks to onSaveClick.
     */
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private TimezonePresenter value;
        public FirstClickListener setModel(TimezonePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSaveClick(arg0);
        }
    }
  /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
