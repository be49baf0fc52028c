/*
 * Binds a paged history screen to a HistoryPresenter, but only one view depends on it: clicks on
 * titleText go to the presenter's back handler. The indicator, swipe refresh layout, subtitle text
 * and view pager are located once and exposed for callers to drive directly. setViewModel and
 * presenter notifications set bits in mDirtyFlags and request a rebind. executeBindings clears
 * those bits under the lock before reattaching the listener.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.HistoryPresenter;
import com.sysania.fridaylock.views.widgets.CustomCirclePagerIndicator;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class PagerBinding extends ViewDataBinding {
    
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Four views are located by id into slots 2 to 5. Slots 0 and 1 are the root and
        // titleText, whose tags the constructor clears.
        sViewsWithIds.put(R.id.text_title, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.swipe_refresh, 4);
        sViewsWithIds.put(R.id.view_pager, 5);
    }
    
	@NonNull
    public final CustomCirclePagerIndicator indicator;
    
	@NonNull
    public final SwipeRefreshLayout swipeRefresh;
    
	@NonNull
    public final CustomTextView subtitleText;
    
	@NonNull
    public final ViewPager viewPager;


    @Nullable
    private HistoryPresenter viewModel;

    private ViewClickListener clickListener;
    
	@NonNull
    private final LinearLayout root;
    
	@NonNull
    private final CustomTextView titleText;

    /**
     * Bits: 0x1 means the presenter was replaced or fully changed, and 0x2 means a full
     * invalidation. The constructor's invalidateAll replaces the initial -1 with 0x2.
     */
    private long mDirtyFlags = -1L;

    public PagerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.indicator = (CustomCirclePagerIndicator) bindings[3];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (CustomTextView) bindings[1];
        this.titleText.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[4];
        this.subtitleText = (CustomTextView) bindings[2];
        this.viewPager = (ViewPager) bindings[5];
        setRootTag(view);
        // Ensures one pass runs even without a presenter; that pass sets a null click listener on
        // titleText.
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
        // Nothing is accepted by id; a presenter is attached only through setViewModel.
        return false;
    }

    public void setViewModel(@Nullable HistoryPresenter viewModel) {
        // Listens to the presenter's notifications under local field id 0, which onFieldChange
        // dispatches on.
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
            return onChangeViewModel((HistoryPresenter) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 marks the presenter dirty and returns true so a rebind follows; other ids return
     * false and change nothing.
     */
    private boolean onChangeViewModel(HistoryPresenter viewModel, int fieldId) {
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
            // Taking and clearing the bits together under the lock means a change made during the
            // pass triggers a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PagerBinding.ViewClickListener androidDatabindingExpressionLambdaViewModel = null;
        HistoryPresenter viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
                // The single cached listener is created on the first pass that has a presenter and
                // is only repointed afterwards. withViewModel returns null for a null presenter,
                // leaving titleText without a listener.
                androidDatabindingExpressionLambdaViewModel = (((clickListener == null) ? (clickListener = new ViewClickListener()) : clickListener).withViewModel(viewModel));
        }
        // batch bindings

        if ((dirtyFlags & 0x3L) != 0) {

            this.titleText.setOnClickListener(androidDatabindingExpressionLambdaViewModel);
        }
    }
    /**
     * Forwards clicks to onBackClick of the presenter it holds.
     */
    public static class ViewClickListener implements android.view.View.OnClickListener{
        private HistoryPresenter viewModel;
        public ViewClickListener withViewModel(HistoryPresenter viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onBackClick(arg0);
        }
    }
}
