/*
 * Binds the home pager layout to a LockListPresenter. The constructor finds the views, and the
 * typed setter or a change from an observed object ORs bits into a shared dirty mask. A later
 * rebind pass calls executeBindings, which takes and clears the mask, then pushes the presenter
 * into the included layout and into the two button listeners. Bit 0x1 tracks the included layout,
 * 0x2 the presenter and 0x4 a full refresh, and the mask is only touched under synchronized(this).
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.presenters.LockListPresenter;
import com.sysania.fridaylock.views.widgets.CustomCirclePagerIndicator;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class HomePagerBinding extends ViewDataBinding {
    /**
     * Declares one included layout in slot 3 of the nine-slot view table, so mapBindings creates a
     * binding for it rather than returning a plain view.
     */
    @Nullable
    private static final IncludedLayouts includes = new IncludedLayouts(9);

    /**
     * Gives views that have no binding expressions fixed slots 4 to 8, so mapBindings can still
     * find them by id.
     */
    @Nullable
    private static final SparseIntArray sparseViews;

    @NonNull
    public final CustomCirclePagerIndicator pagerIndicator;

    @Nullable
    public final LockSwitchItemBinding unconfirmedLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final CustomTextView placeText;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    private final ImageView prevButton;

    @NonNull
    private final ImageView nextButton;

    /**
     * Set only through setViewModel; when it is null, the next pass leaves both buttons without
     * click listeners.
     */
    @Nullable
    private LockListPresenter viewModel;
    /**
     * Created on first need and re-bound on each pass, so a new presenter reuses the same listener
     * object.
     */
    private PrevClickListener prevClickListener;
    private NextClickListener nextClickListener;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x4.
     */
    private long dirtyFlags = -1L;

    static {
        // Slot 3 receives the binding for layout_unconfirmed, and the constructor reads it back as
        // unconfirmedLayout.
        includes.setIncludes(0, new String[] {"layout_unconfirmed"}, new int[] {3}, new int[] {com.sysania.fridaylock.R.layout.layout_unconfirmed});

        sparseViews = new SparseIntArray();
        sparseViews.put(com.sysania.fridaylock.R.id.toolbar, 4);
        sparseViews.put(com.sysania.fridaylock.R.id.text_place, 5);
        sparseViews.put(com.sysania.fridaylock.R.id.indicator, 6);
        sparseViews.put(com.sysania.fridaylock.R.id.swipe_refresh, 7);
        sparseViews.put(com.sysania.fridaylock.R.id.view_pager, 8);
    }

    public HomePagerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves two observer slots: 0 for the included layout and 1 for the presenter,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Returns one entry per slot, 0 to 8, with slots 4 to 8 filled through sparseViews.
        final Object[] views = mapBindings(bindingComponent, root, 9, includes, sparseViews);
        this.pagerIndicator = (CustomCirclePagerIndicator) views[6];
        this.unconfirmedLayout = (LockSwitchItemBinding) views[3];
        // Registers the included binding as a child, so its pending work is tracked along with
        // this one.
        setContainedBinding(unconfirmedLayout);
        this.rootLayout = (RelativeLayout) views[0];
        this.rootLayout.setTag(null);
        this.prevButton = (ImageView) views[1];
        this.prevButton.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) views[7];
        this.nextButton = (ImageView) views[2];
        this.nextButton.setTag(null);
        this.placeText = (CustomTextView) views[5];
        // Slot 4 is the view that sparseViews keys by R.id.toolbar.
        this.contentFrame = (FrameLayout) views[4];
        this.viewPager = (ViewPager) views[8];
        setRootTag(root);
        // Schedules the first pass, so every bound view receives its initial value.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 0x4 alone already passes the only mask test in
            // executeBindings (0x4 & 0x6 != 0).
            dirtyFlags = 0x4L;
        }
        // The child keeps its own mask, so it has to be invalidated separately.
        unconfirmedLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (unconfirmedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variable by id; callers must use setViewModel.
        return false;
    }

    public void setViewModel(@Nullable LockListPresenter viewModel) {
        // Moves observer slot 1 to the new presenter, so its later changes reach
        // onChangeViewModel.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // The OR keeps bits that are already pending; for example, 0x4 from invalidateAll
            // becomes 0x6.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUnconfirmedLayout((LockSwitchItemBinding) object, fieldId);
            case 1:
                return onChangeViewModel((LockListPresenter) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUnconfirmedLayout(LockSwitchItemBinding UnconfirmedLayout, int fieldId) {
        // Only field id 0 marks work; any other id returns false and requests no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x1 fails the 0x6 test in executeBindings (0x1 & 0x6 == 0), so such a change
                // only re-runs the child through executeBindingsOn.
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(LockListPresenter ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the mask under the lock, so a change that arrives during this
            // pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Copied into a local, so the whole pass uses one presenter even if setViewModel runs
        // meanwhile.
        LockListPresenter viewModel = this.viewModel;
        NextClickListener viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1 = null;
        PrevClickListener viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel::prev
                    if (prevClickListener == null) {
                        prevClickListener = new PrevClickListener();
                        viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener = prevClickListener;
                    } else {
                        viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener = prevClickListener;
                    }
                    // bind stores the presenter and returns the listener, which is non-null here
                    // because viewModel was checked above.
                    viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener = viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener.bind(viewModel);
                    // read viewModel::next
                    if (nextClickListener == null) {
                        nextClickListener = new NextClickListener();
                        viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1 = nextClickListener;
                    } else {
                        viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1 = nextClickListener;
                    }
                    viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1 = viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1.bind(viewModel);
                }

        }
        if ((dirtyFlags & 0x6L) != 0) {

            // With a null presenter, the child receives null and both buttons receive null
            // listeners, which removes click handling.
            this.unconfirmedLayout.setModel(viewModel);
            this.prevButton.setOnClickListener(viewModelPrevWifiKeyPairBAndroidViewViewOnClickListener);
            this.nextButton.setOnClickListener(viewModelNextWifiKeyPairBAndroidViewViewOnClickListener1);
        }
        // Runs after the model is set, so the child's pass sees the current presenter.
        executeBindingsOn(unconfirmedLayout);
    }

    public static class PrevClickListener implements View.OnClickListener{
        private LockListPresenter value;
        public PrevClickListener bind(LockListPresenter value) {
            this.value = value;
            // Returning null for a null presenter lets the caller pass the result straight to
            // setOnClickListener to clear it.
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Relies on a prior non-null bind; the previous button forwards here to
            // onSettingsClick.
            this.value.onSettingsClick(arg0);
        }
    }
    public static class NextClickListener implements View.OnClickListener{
        private LockListPresenter value;
        public NextClickListener bind(LockListPresenter value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // The next button forwards to onHistoryClick.
            this.value.onHistoryClick(arg0);
        }
    }
}
