/*
 * Ties a firmware update screen to a FirmwareUpdatePresenter: the constructor locates the views
 * once, and later passes copy presenter state onto them. setViewModel and presenter notifications
 * only set bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those
 * bits under the object lock and refreshes only the views those bits cover. The lock name fills
 * headerText, while downloadButton and titleText get reused click listeners that forward to the
 * presenter's download and cancel handlers.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.FirmwareUpdatePresenter;
import com.sysania.fridaylock.views.widgets.ArrowDownloadButton;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class FirmwareUpdateBinding extends ViewDataBinding {
    
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
	/**
	 * Slots in the mapBindings array for views found by id. Slots 0 to 3 are not listed here; they
	 * are the views whose tags the constructor clears.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.text_title, 5);
        sViewsWithIds.put(R.id.text_check_fw, 6);
        sViewsWithIds.put(R.id.layout_update_progress, 7);
        sViewsWithIds.put(R.id.text_fw_info, 8);
    }
    
	@NonNull
    public final ArrowDownloadButton downloadButton;
    
	@NonNull
    public final LinearLayout progressLayout;
    
	@NonNull
    public final CustomTextView toolbarTitleText;
    
	@NonNull
    public final CustomTextView fwInfoText;
    
	@NonNull
    public final CustomTextView headerText;


    @Nullable
    private FirmwareUpdatePresenter viewModel;
    
	@NonNull
    private final LinearLayout root;
    
	@NonNull
    private final CustomTextView titleText;
    
	@NonNull
    public final CustomTextView checkFwText;
    
	@NonNull
    public final FrameLayout toolbarFrame;

    /**
     * Pending-change bits: 0x1 means the presenter was replaced or fully changed, 0x2 means field
     * 17 changed, and 0x4 means a full invalidation. The initial -1 is replaced by 0x4 when the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FirmwareUpdateBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds);
        this.downloadButton = (ArrowDownloadButton) bindings[2];
        this.downloadButton.setTag(null);
        this.progressLayout = (LinearLayout) bindings[7];
        this.headerText = (CustomTextView) bindings[3];
        this.headerText.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (CustomTextView) bindings[1];
        this.titleText.setTag(null);
        this.checkFwText = (CustomTextView) bindings[6];
        this.fwInfoText = (CustomTextView) bindings[8];
        this.toolbarTitleText = (CustomTextView) bindings[5];
        this.toolbarFrame = (FrameLayout) bindings[4];
        setRootTag(view);
        // Forces a first pass even if no presenter is ever set. With a null presenter, that pass
        // clears the header text and both click listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable is accepted by id, so a presenter can be attached only through setViewModel.
        return false;
    }

    public void setViewModel(@Nullable FirmwareUpdatePresenter viewModel) {
        // Moves the change listener to this presenter under local field id 0, which is how
        // onFieldChange later hears about its updates.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModel((FirmwareUpdatePresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets 0x1, the same bit as replacing the presenter. Field id 17 sets 0x2, which
     * refreshes only the header text. Any other id is ignored, and returning false asks for no
     * rebind.
     */
    private boolean onChangeViewModel(FirmwareUpdatePresenter viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock keeps changes that arrive during the pass; they
            // set fresh bits and cause another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FirmwareUpdatePresenter viewModel = this.viewModel;
        java.lang.String viewModelLockName = null;
        FirmwareUpdateBinding.PrimaryClickListener androidDatabindingExpressionLambdaViewModel = null;
        FirmwareUpdateBinding.SecondaryClickListener androidDatabindingExpressionLambdaViewModel1 = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.lockName
                    viewModelLockName = viewModel.getLockName();
                }
        }
        // Mask 0x5 leaves out 0x2. If only field 17 changed, dirtyFlags is 0x2 and 0x2 & 0x5 is 0,
        // so the listeners are untouched, while the header, under mask 0x7, is still refreshed.
        if ((dirtyFlags & 0x5L) != 0 && viewModel != null) {
                androidDatabindingExpressionLambdaViewModel1 = (((secondaryClickListener == null) ? (secondaryClickListener = new SecondaryClickListener()) : secondaryClickListener).withViewModel(viewModel));
                androidDatabindingExpressionLambdaViewModel = (((primaryClickListener == null) ? (primaryClickListener = new PrimaryClickListener()) : primaryClickListener).withViewModel(viewModel));
        }
        // batch bindings

        if ((dirtyFlags & 0x5L) != 0) {

            // With a null presenter both locals are still null, so these calls remove the
            // listeners.
            this.downloadButton.setOnClickListener(androidDatabindingExpressionLambdaViewModel);
            this.titleText.setOnClickListener(androidDatabindingExpressionLambdaViewModel1);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.headerText, viewModelLockName);
        }
    }
    /**
     * Sends download clicks to the presenter last passed in. withViewModel returns null for a null
     * presenter, so the view gets no listener instead of one with nothing to call.
     */
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private FirmwareUpdatePresenter viewModel;
        public PrimaryClickListener withViewModel(FirmwareUpdatePresenter viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onDownloadClick(arg0);
        }
    }
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private FirmwareUpdatePresenter viewModel;
        public SecondaryClickListener withViewModel(FirmwareUpdatePresenter viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onCancelClick(arg0);
        }
    }

    // Listener Stub Implementations
    private FirmwareUpdateBinding.SecondaryClickListener secondaryClickListener;
    private FirmwareUpdateBinding.PrimaryClickListener primaryClickListener;
}
