/*
 * Binds a code entry screen to an EnterCodeScreen presenter. Each time the presenter is replaced
 * or the whole binding is invalidated, executeBindings attaches the presenter's text watcher to
 * editText, puts its phone label into subtitle and routes clicks on title to its back handler. A
 * touch listener from AppUtils that hides the keyboard is set on the root only on full
 * invalidation, which the constructor always triggers. Changes only set bits in mDirtyFlags under
 * the object lock; the views are updated in the later pass.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.EnterCodeScreen;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class LogoInputBinding extends ViewDataBinding {
    
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the logo is located by id. Slots 1 to 3 are the views whose tags the constructor
        // clears.
        sViewsWithIds.put(R.id.logo, 4);
    }
    
	@NonNull
    public final CustomEditText editText;
    
	@NonNull
    public final ImageView logo;
    
	@NonNull
    public final CustomTextView subtitle;


    @Nullable
    private EnterCodeScreen viewModel;

    private ViewClickListener clickListener;
    
	@NonNull
    private final LinearLayout root;
    
	@NonNull
    private final CustomTextView title;

    /**
     * Bits: 0x1 means the presenter was replaced or fully changed, and 0x2 means a full
     * invalidation. The constructor's invalidateAll replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;

    public LogoInputBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds);
        this.editText = (CustomEditText) bindings[2];
        this.editText.setTag(null);
        this.logo = (ImageView) bindings[4];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.title = (CustomTextView) bindings[1];
        this.title.setTag(null);
        this.subtitle = (CustomTextView) bindings[3];
        this.subtitle.setTag(null);
        setRootTag(view);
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
        // Accepts no variable by id; setViewModel is the only way to attach a presenter.
        return false;
    }

    public void setViewModel(@Nullable EnterCodeScreen viewModel) {
        // Registers for the presenter's change notifications under local field id 0, the id
        // onFieldChange switches on.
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
            return onChangeViewModel((EnterCodeScreen) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks the presenter dirty. Any other id is ignored and returns false, so no
     * rebind follows.
     */
    private boolean onChangeViewModel(EnterCodeScreen viewModel, int fieldId) {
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
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPhoneLabel = null;
        TextWatcher viewModelCodeWatcher = null;
        EnterCodeScreen viewModel = this.viewModel;
        ViewClickListener androidDatabindingExpressionLambdaViewModel = null;

        // Both bits are in mask 0x3, so the watcher, label and listener are fetched after
        // setViewModel and after invalidateAll. With a null presenter all three stay null, and the
        // subtitle and the title listener are cleared.
        if ((dirtyFlags & 0x3L) != 0) {


                if (viewModel != null) {
                    // read viewModel.codeWatcher
                    viewModelCodeWatcher = viewModel.getCodeWatcher();
                    // read viewModel.phoneLabel
                    viewModelPhoneLabel = viewModel.getPhoneLabel();

                    androidDatabindingExpressionLambdaViewModel = (((clickListener == null) ? (clickListener = new ViewClickListener()) : clickListener).withViewModel(viewModel));
                }
        }
        // batch bindings

        if ((dirtyFlags & 0x3L) != 0) {

            this.editText.addTextChangedListener(viewModelCodeWatcher);
            this.title.setOnClickListener(androidDatabindingExpressionLambdaViewModel);
            TextViewBindingAdapter.setText(this.subtitle, viewModelPhoneLabel);
        }
        // Only bit 0x2 reaches here. After setViewModel alone, dirtyFlags is 0x1 and 0x1 & 0x2 is
        // 0, so the root keeps the touch listener set by the constructor's pass.
        if ((dirtyFlags & 0x2L) != 0) {

            this.root.setOnTouchListener(AppUtils.createHideKeyboardOnTouch());
        }
    }
    /**
     * Routes clicks on title to onBackClick of the presenter last given. withViewModel returns
     * null for a null presenter, so no listener is set.
     */
    public static class ViewClickListener implements android.view.View.OnClickListener{
        private EnterCodeScreen viewModel;
        public ViewClickListener withViewModel(EnterCodeScreen viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onBackClick(arg0);
        }
    }
}
