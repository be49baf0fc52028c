/*
 * Binds a place-naming layout to a LocationNamePresenter, attaching click handlers only: imageView
 * clicks go to onCancelClick, and actionText clicks go to onSaveClick. The constructor maps seven
 * views and schedules a first pass through invalidateAll. setViewModel, or a field-0 notification
 * from the presenter, sets a dirty bit under the binding's lock. executeBindings() snapshots and
 * clears the bits, then reattaches the two cached listeners. The two edit texts, homeLockText and
 * specifyText are only exposed to outside code; no text is read from or written to them here.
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
import com.sysania.fridaylock.presenters.LocationNamePresenter;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LockPlaceBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final CustomEditText lockEditText;
    @NonNull

    public final CustomEditText placeEditText;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private LocationNamePresenter viewModel;
    @NonNull
    private final ImageView imageView;
    /**
     * Two bits are used. Value 1 means the view model was replaced or reported field 0. Value 2
     * means a full rebind was requested through invalidateAll. executeBindings() runs its work when either bit is
     * set (mask 3).
     */
    private long dirtyFlags;
    @NonNull
    private final CustomTextView actionText;
    @NonNull
    public final CustomTextView homeLockText;
    /**
     * Created on the first pass with a non-null presenter, then kept and repointed on every later
     * pass.
     */
    private LockPlaceFirstClickListener firstListener;
    private LockPlaceSecondClickListener secondListener;
    @NonNull
    public final CustomTextView specifyText;

    public LockPlaceBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, id 0, matching the id used in setViewModel and onFieldChange.
        super(bindingComponent, root,  1);
        // Starts with all bits set; invalidateAll at the end of the constructor replaces this with 2.
        this.dirtyFlags = -1;
        // The 7 is the total view count; each index below must match the view type cast from it.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.lockEditText = (CustomEditText) bindings[5];
        this.placeEditText = (CustomEditText) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag (null);
        this.imageView = (ImageView) bindings[1];
        // Tags are cleared on views located without the id map; the id-mapped views keep theirs.
        this.imageView.setTag (null);
        this.actionText = (CustomTextView) bindings[2];
        this.actionText.setTag (null);
        this.homeLockText = (CustomTextView) bindings[3];
        this.specifyText = (CustomTextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put (R.id.text_home_lock, 3);
        sViewsWithIds.put (R.id.ed_text_place, 4);
        sViewsWithIds.put (R.id.ed_text_lock, 5);
        sViewsWithIds.put (R.id.text_specify, 6);
    }

    /**
     * Assigns 2 instead of OR-ing it in, so a pending value-1 bit is dropped. Bit 2 passes the
     * mask in executeBindings() by itself, so everything is still rebound.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings() zeroes the bits in its snapshot.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, so setViewModel is the only route for a presenter.
        return false;
    }

    public void setViewModel(@Nullable LocationNamePresenter viewModel) {
        // Moves the slot-0 observer to the new presenter, so a replaced presenter's notifications
        // stop reaching onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // The bit is set before requestRebind() is called, so the pass it triggers sees the new view
            // model.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other local id returns false.
        switch (localFieldId) {
            case 0:
                return onViewModelChange((LocationNamePresenter) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onViewModelChange(LocationNamePresenter viewModel, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the only one that sets bit 1 and returns true; other ids return false
            // and trigger no rebind.
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        LockPlaceSecondClickListener viewModelOnCancelClickAndroidViewViewOnClickListener = null;
        // Copying and zeroing together under the lock keeps a change that arrives mid-pass for the
        // next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LocationNamePresenter viewModel = this.viewModel;
        LockPlaceFirstClickListener viewModelOnSaveClickAndroidViewViewOnClickListener = null;
        if ((dirtyFlags &  3) != 0) {
            // A null presenter leaves both listener locals null, which clears the handlers on
            // imageView and actionText below.
            if (viewModel != null) {

                LockPlaceFirstClickListener viewModelOnSaveClickAndroidViewViewOnClickListener1 = this.firstListener;
                if (viewModelOnSaveClickAndroidViewViewOnClickListener1 == null) {
                    LockPlaceFirstClickListener viewModelOnSaveClickAndroidViewViewOnClickListener2 = new LockPlaceFirstClickListener();
                    this.firstListener = viewModelOnSaveClickAndroidViewViewOnClickListener2;
                    viewModelOnSaveClickAndroidViewViewOnClickListener1 = viewModelOnSaveClickAndroidViewViewOnClickListener2;
                }
                // Returns the cached listener itself, since the presenter here is non-null.
                viewModelOnSaveClickAndroidViewViewOnClickListener = viewModelOnSaveClickAndroidViewViewOnClickListener1.setViewModel(viewModel);
                LockPlaceSecondClickListener viewModelOnCancelClickAndroidViewViewOnClickListener1 = this.secondListener;
                if (viewModelOnCancelClickAndroidViewViewOnClickListener1 == null) {
                    LockPlaceSecondClickListener viewModelOnCancelClickAndroidViewViewOnClickListener2 = new LockPlaceSecondClickListener();
                    this.secondListener = viewModelOnCancelClickAndroidViewViewOnClickListener2;
                    viewModelOnCancelClickAndroidViewViewOnClickListener1 = viewModelOnCancelClickAndroidViewViewOnClickListener2;
                }
                viewModelOnCancelClickAndroidViewViewOnClickListener = viewModelOnCancelClickAndroidViewViewOnClickListener1.setViewModel(viewModel);

            }
            if ((dirtyFlags &  3) != 0) {
                // imageView is wired to the cancel handler, and actionText to the save handler.
                this.imageView.setOnClickListener(viewModelOnCancelClickAndroidViewViewOnClickListener);
                this.actionText.setOnClickListener(viewModelOnSaveClickAndroidViewViewOnClickListener);
            }
        }
    }

    public static class LockPlaceSecondClickListener implements View.OnClickListener {
        private LocationNamePresenter viewModel;

        /**
         * Stores the presenter, then returns null for a null value and this otherwise.
         */
        public LockPlaceSecondClickListener setViewModel(LocationNamePresenter value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onCancelClick (arg0);
        }
    }

    public static class LockPlaceFirstClickListener implements View.OnClickListener {
        private LocationNamePresenter viewModel;

        public LockPlaceFirstClickListener setViewModel(LocationNamePresenter value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards actionText clicks to onSaveClick on the presenter stored by the last pass.
            this.viewModel.onSaveClick (arg0);
        }
    }
}
