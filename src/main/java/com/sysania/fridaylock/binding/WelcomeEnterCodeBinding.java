/*
 * Binds a welcome and code entry screen to a PinCodeController. The only bound behaviour is two
 * click listeners: clicks on titleText go to the controller's cancel handler and clicks on
 * actionText go to its help handler. The welcome layout, code entry layout, subtitle and
 * description are located once and exposed for callers. setViewModel and controller notifications
 * set bits in mDirtyFlags under the lock, and executeBindings takes and clears them before
 * reattaching both listeners.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.PinCodeController;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.EnterCodeLayout;

public class WelcomeEnterCodeBinding extends ViewDataBinding {
    
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views are located by id into slots 3 to 6. Slots 0 to 2 are the root, titleText and
        // actionText, whose tags the constructor clears.
        sViewsWithIds.put(R.id.layout_welcome, 3);
        sViewsWithIds.put(R.id.text_title, 4);
        sViewsWithIds.put(R.id.layout_edit_code, 5);
        sViewsWithIds.put(R.id.text_description, 6);
    }
    
	@NonNull
    public final EnterCodeLayout enterCodeLayout;
    
	@NonNull
    public final CustomTextView actionText;


    @Nullable
    private PinCodeController viewModel;
    
	@NonNull
    public final LinearLayout welcomeLayout;
    
	@NonNull
    private final LinearLayout root;
    
	@NonNull
    public final CustomTextView subtitleText;
    
	@NonNull
    public final CustomTextView titleText;
    
	@NonNull
    public final CustomTextView descriptionText;

    /**
     * Bits: 0x1 means the controller was replaced or fully changed, and 0x2 means a full
     * invalidation. The constructor's invalidateAll replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;

    public WelcomeEnterCodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds);
        this.enterCodeLayout = (EnterCodeLayout) bindings[5];
        this.welcomeLayout = (LinearLayout) bindings[3];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (CustomTextView) bindings[1];
        this.titleText.setTag(null);
        this.descriptionText = (CustomTextView) bindings[6];
        this.actionText = (CustomTextView) bindings[2];
        this.actionText.setTag(null);
        this.subtitleText = (CustomTextView) bindings[4];
        setRootTag(view);
        // Guarantees a first pass even with no controller; that pass leaves both text views
        // without click listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // No variable is accepted by id; a controller is attached only through setViewModel.
        return false;
    }

    public void setViewModel(@Nullable PinCodeController viewModel) {
        // Registers for the controller's notifications under local field id 0, so onFieldChange
        // hears of later updates.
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
            return onChangeViewModel((PinCodeController) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets 0x1 and returns true to get a rebind; any other id is ignored and returns
     * false.
     */
    private boolean onChangeViewModel(PinCodeController viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing together under the lock means a change arriving mid-pass starts
            // another pass instead of being dropped.
            mDirtyFlags = 0;
        }
        PinCodeController viewModel = this.viewModel;
        WelcomeEnterCodeBinding.PrimaryClickListener androidDatabindingExpressionLambdaViewModel = null;
        WelcomeEnterCodeBinding.SecondaryClickListener androidDatabindingExpressionLambdaViewModel1 = null;


        // Both listener objects are created once and repointed on later passes. Mask 0x3 covers
        // both bits, so the listeners are rebuilt after setViewModel (0x1) or invalidateAll (0x2).
        // With a null controller both locals stay null and the views lose their listeners.
        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
                androidDatabindingExpressionLambdaViewModel1 = (((secondaryClickListener == null) ? (secondaryClickListener = new SecondaryClickListener()) : secondaryClickListener).withViewModel(viewModel));
                androidDatabindingExpressionLambdaViewModel = (((primaryClickListener == null) ? (primaryClickListener = new PrimaryClickListener()) : primaryClickListener).withViewModel(viewModel));
        }
        // batch bindings

        if ((dirtyFlags & 0x3L) != 0) {

            this.titleText.setOnClickListener(androidDatabindingExpressionLambdaViewModel);
            this.actionText.setOnClickListener(androidDatabindingExpressionLambdaViewModel1);
        }
    }
    /**
     * Calls onCancelClick on the controller it holds. withViewModel returns null for a null
     * controller, so no listener is attached.
     */
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        private PinCodeController viewModel;
        public PrimaryClickListener withViewModel(PinCodeController viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onCancelClick(arg0);
        }
    }
    /**
     * Same pattern as PrimaryClickListener, but calls onHelpClick on the controller instead.
     */
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        private PinCodeController viewModel;
        public SecondaryClickListener withViewModel(PinCodeController viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onHelpClick(arg0);
        }
    }

    // Listener Stub Implementations
    private WelcomeEnterCodeBinding.SecondaryClickListener secondaryClickListener;
    /**
     * Created on the first pass that has a controller and then reused on every later pass.
     */
    private WelcomeEnterCodeBinding.PrimaryClickListener primaryClickListener;
}
