/*
 * Binds a row layout to a RemoveShellViewHolder, with a single behavior: a click on shellText is
 * forwarded to the holder's onInstructionsClicked. The constructor maps three views and schedules
 * a first pass. setViewModel, or a field-0 notification from the holder, sets a dirty bit under
 * the binding's lock. executeBindings() snapshots and clears the bits and then attaches the cached
 * listener, or null when no holder is set.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.RemoveShellViewHolder;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class RemoveShellBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps R.id.remove_shell to slot 2, so removeImage is found by id; slots 0 and 1 are located
     * without an entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final ImageView removeImage;
    @Nullable
    private RemoveShellViewHolder viewModel;
    /**
     * Value 1 means a view model change and value 2 means a full rebind from invalidateAll. executeBindings() acts
     * on either (mask 3).
     */
    private long dirtyFlags;
    /**
     * Created on the first pass with a non-null holder, then reused and repointed on later passes.
     */
    private RemoveShellClickListener clickListener;
    @NonNull
    public final CustomTextView shellText;

    public RemoveShellBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, id 0, which is the id used by setViewModel and onFieldChange.
        super(bindingComponent, root,  1);
        this.dirtyFlags = -1;
        // The 3 is the total view count; indices 0 to 2 must match the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag (null);
        this.removeImage = (ImageView) bindings[2];
        this.shellText = (CustomTextView) bindings[1];
        // Tags are cleared on root and shellText; removeImage was found through sViewsWithIds and
        // keeps its tag.
        this.shellText.setTag (null);
        setRootTag(root);
        // Schedules a first pass even with no holder set; that pass leaves shellText with no click
        // handler.
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put (R.id.remove_shell, 2);
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings() takes its snapshot and zeroes the bits.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, so a holder can only arrive through setViewModel.
        return false;
    }

    /**
     * The view model is stored and flagged before requestRebind() so the triggered pass binds it. The
     * removeImage gets no listener from this binding.
     */
    public void setViewModel(@Nullable RemoveShellViewHolder viewModel) {
        // Moves the slot-0 observer to the new holder before it is stored.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelChange((RemoveShellViewHolder) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onViewModelChange(RemoveShellViewHolder viewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and returns true; other ids return false and cause no
            // rebind.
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
        RemoveShellClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener = null;
        // The copy-and-zero happens under the lock, so a change arriving mid-pass schedules
        // another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        RemoveShellViewHolder viewModel = this.viewModel;
        if ((dirtyFlags &  3) != 0) {
            // A null holder leaves the listener local null, and the call below then clears
            // shellText's handler.
            if (viewModel != null) {

                RemoveShellClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener1 = this.clickListener;
                if (viewModelOnInstructionsClickAndroidViewViewOnClickListener1 == null) {
                    RemoveShellClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener2 = new RemoveShellClickListener();
                    this.clickListener = viewModelOnInstructionsClickAndroidViewViewOnClickListener2;
                    viewModelOnInstructionsClickAndroidViewViewOnClickListener1 = viewModelOnInstructionsClickAndroidViewViewOnClickListener2;
                }
                viewModelOnInstructionsClickAndroidViewViewOnClickListener = viewModelOnInstructionsClickAndroidViewViewOnClickListener1.setViewModel(viewModel);

            }
            if ((dirtyFlags &  3) != 0) {
                // The listener local is named after an instructions handler, and it calls
                // onInstructionsClicked.
                this.shellText.setOnClickListener(viewModelOnInstructionsClickAndroidViewViewOnClickListener);
            }
        }
    }

    public static class RemoveShellClickListener implements View.OnClickListener {
        private RemoveShellViewHolder viewModel;

        /**
         * Returns null for a null holder and this otherwise.
         */
        public RemoveShellClickListener setViewModel(RemoveShellViewHolder value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onInstructionsClicked (arg0);
        }
    }
}
