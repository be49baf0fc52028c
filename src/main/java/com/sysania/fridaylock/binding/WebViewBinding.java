/*
 * Binds an instructions screen with a web view to an InstructionsPresenter. The only bound
 * behaviour is a click listener on titleText that calls the presenter's close handler; webView is
 * located once and left for callers to load. Presenter replacement and notifications set bits in
 * mDirtyFlags, and executeBindings clears them under the lock and reattaches the listener.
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
import com.sysania.fridaylock.presenters.InstructionsPresenter;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.CustomWebView;

public class WebViewBinding extends ViewDataBinding {
    
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only webView is located by id, in slot 2. Slots 0 and 1 are the root and titleText.
        sViewsWithIds.put(R.id.web_view, 2);
    }
    
	@NonNull
    public final CustomTextView titleText;


    @NonNull
    public final CustomWebView webView;
    
	@Nullable
	private InstructionsPresenter viewModel;

    private ViewClickListener clickListener;
    
	@NonNull
    private final LinearLayout root;

    /**
     * Bits: 0x1 means the presenter was replaced or fully changed, and 0x2 means a full
     * invalidation. The constructor's invalidateAll replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;

    public WebViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (CustomTextView) bindings[1];
        this.titleText.setTag(null);
        this.webView = (CustomWebView) bindings[2];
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
        // No variable is accepted by id; setViewModel attaches the presenter.
        return false;
    }

    public void setViewModel(@Nullable InstructionsPresenter viewModel) {
        // Registers for the presenter's notifications under local field id 0, which onFieldChange
        // switches on.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModel((InstructionsPresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 dirties the binding; other ids return false and cause no rebind.
     */
    private boolean onChangeViewModel(InstructionsPresenter viewModel, int fieldId) {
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
        WebViewBinding.ViewClickListener androidDatabindingExpressionLambdaViewModel = null;
        InstructionsPresenter viewModel = this.viewModel;

        // Mask 0x3 matches either bit, so the listener is rebuilt after setViewModel or
        // invalidateAll. With a null presenter the local stays null and titleText loses its
        // listener.
        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
                androidDatabindingExpressionLambdaViewModel = (((clickListener == null) ? (clickListener = new ViewClickListener()) : clickListener).withViewModel(viewModel));
        }
        // batch bindings

        if ((dirtyFlags & 0x3L) != 0) {

            this.titleText.setOnClickListener(androidDatabindingExpressionLambdaViewModel);
        }
    }
    /**
     * Calls onCloseClick on the presenter it was last given; a null presenter yields no listener
     * at all.
     */
    public static class ViewClickListener implements android.view.View.OnClickListener{
        private InstructionsPresenter viewModel;
        public ViewClickListener withViewModel(InstructionsPresenter viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onCloseClick(arg0);
        }
    }
}
