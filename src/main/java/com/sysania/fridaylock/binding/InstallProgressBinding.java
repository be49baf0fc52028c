/*
 * Binds an install-progress layout to a ProductSetupViewModel, but attaches click handlers only:
 * cancelText clicks go to the view model's onNextClick, and actionText clicks go to
 * onInstructionsClick. The constructor maps seven views and schedules a first pass. setViewModel,
 * or a field-0 notification from the view model, sets dirty bits under the binding's lock.
 * executeBindings() snapshots and clears those bits, then reattaches the two cached listeners.
 * progressBar, installText, searchingText and setupText are only mapped and exposed to outside
 * code; nothing here changes them.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.ProductSetupViewModel;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class InstallProgressBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Lists the four views found by resource id, in slots 3 to 6; slots 0 to 2 are located by
     * mapBindings without an entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final CustomTextView cancelText;
    @NonNull

    public final ProgressBar progressBar;
    @NonNull

    public final CustomTextView installText;
    @Nullable
    private ProductSetupViewModel viewModel;
    /**
     * Value 1 means the view model was replaced or reported field 0, and value 2 means a full
     * rebind from invalidateAll. Either one passes the mask 3 in executeBindings().
     */
    private long dirtyFlags;
    @NonNull
    public final CustomTextView actionText;
    @NonNull
    public final CustomTextView searchingText;
    /**
     * Created lazily on the first pass with a non-null view model, then reused and repointed on
     * every later pass.
     */
    private InstallProgressFirstClickListener firstListener;
    private InstallProgressSecondClickListener secondListener;
    @NonNull
    public final CustomTextView setupText;

    public InstallProgressBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the single observable slot, id 0, used by setViewModel and onFieldChange.
        super(bindingComponent, root,  1);
        this.dirtyFlags = -1;
        // The 7 is the total view count; indices 0 to 6 must line up with the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag (null);
        this.cancelText = (CustomTextView) bindings[1];
        // Tags are reset only on the views located without sViewsWithIds; the id-mapped views keep
        // theirs.
        this.cancelText.setTag (null);
        this.progressBar = (ProgressBar) bindings[5];
        this.installText = (CustomTextView) bindings[4];
        this.actionText = (CustomTextView) bindings[2];
        this.actionText.setTag (null);
        this.searchingText = (CustomTextView) bindings[6];
        this.setupText = (CustomTextView) bindings[3];
        setRootTag(root);
        // Schedules a first pass even before any view model is set. With a null model, both click
        // handlers are set to null.
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put (R.id.text_setup, 3);
        sViewsWithIds.put (R.id.text_install, 4);
        sViewsWithIds.put (R.id.progressBar, 5);
        sViewsWithIds.put (R.id.text_searching, 6);
    }

    public void invalidateAll() {
        // Overwrites rather than ORs, so a pending value-1 bit is replaced. Bit 2 still triggers a
        // full rebind in executeBindings().
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings() snapshots and zeroes the bits.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, so setViewModel is the only way to supply a view model.
        return false;
    }

    /**
     * The view model is stored and flagged before requestRebind() is called, so the resulting pass binds the
     * new object.
     */
    public void setViewModel(@Nullable ProductSetupViewModel viewModel) {
        // Moves the slot-0 observer from any previous view model to the new one before the new
        // value is stored.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelChange((ProductSetupViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onViewModelChange(ProductSetupViewModel viewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and asks for a rebind by returning true; any other id
            // returns false and changes nothing.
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
        InstallProgressSecondClickListener viewModelOnNextClickAndroidViewViewOnClickListener = null;
        // Taking the snapshot under the lock lets a change that arrives mid-pass set new bits and
        // schedule another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ProductSetupViewModel viewModel = this.viewModel;
        InstallProgressFirstClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener = null;
        if ((dirtyFlags &  3) != 0) {
            // With a null view model both locals stay null, so the setOnClickListener calls below
            // clear any earlier handlers.
            if (viewModel != null) {

                InstallProgressFirstClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener1 = this.firstListener;
                if (viewModelOnInstructionsClickAndroidViewViewOnClickListener1 == null) {
                    InstallProgressFirstClickListener viewModelOnInstructionsClickAndroidViewViewOnClickListener2 = new InstallProgressFirstClickListener();
                    this.firstListener = viewModelOnInstructionsClickAndroidViewViewOnClickListener2;
                    viewModelOnInstructionsClickAndroidViewViewOnClickListener1 = viewModelOnInstructionsClickAndroidViewViewOnClickListener2;
                }
                // setViewModel returns the cached listener itself because the view model here is
                // non-null.
                viewModelOnInstructionsClickAndroidViewViewOnClickListener = viewModelOnInstructionsClickAndroidViewViewOnClickListener1.setViewModel(viewModel);
                InstallProgressSecondClickListener viewModelOnNextClickAndroidViewViewOnClickListener1 = this.secondListener;
                if (viewModelOnNextClickAndroidViewViewOnClickListener1 == null) {
                    InstallProgressSecondClickListener viewModelOnNextClickAndroidViewViewOnClickListener2 = new InstallProgressSecondClickListener();
                    this.secondListener = viewModelOnNextClickAndroidViewViewOnClickListener2;
                    viewModelOnNextClickAndroidViewViewOnClickListener1 = viewModelOnNextClickAndroidViewViewOnClickListener2;
                }
                viewModelOnNextClickAndroidViewViewOnClickListener = viewModelOnNextClickAndroidViewViewOnClickListener1.setViewModel(viewModel);

            }
            if ((dirtyFlags &  3) != 0) {
                // cancelText is wired to the listener that calls onNextClick, not a cancel
                // handler.
                this.cancelText.setOnClickListener(viewModelOnNextClickAndroidViewViewOnClickListener);
                this.actionText.setOnClickListener(viewModelOnInstructionsClickAndroidViewViewOnClickListener);
            }
        }
    }

    public static class InstallProgressSecondClickListener implements View.OnClickListener {
        private ProductSetupViewModel viewModel;

        /**
         * Returns null for a null view model, so the caller would attach no listener; otherwise it
         * returns this.
         */
        public InstallProgressSecondClickListener setViewModel(ProductSetupViewModel value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the click to the view model stored by the last binding pass.
            this.viewModel.onNextClick (arg0);
        }
    }

    public static class InstallProgressFirstClickListener implements View.OnClickListener {
        private ProductSetupViewModel viewModel;

        public InstallProgressFirstClickListener setViewModel(ProductSetupViewModel value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards actionText clicks to onInstructionsClick on the stored view model.
            this.viewModel.onInstructionsClick (arg0);
        }
    }
}
