/*
 * Wires the close action of a BatteryInfoScreen to the back button of a toolbar that sits above a
 * pager and a page indicator. The screen is not observed: setModel stores it, sets dirty bit 1 and
 * schedules a rebind. executeBindings then attaches a cached listener that calls onCloseClick. The
 * toolbar, title, indicator and view pager are only exposed for the hosting code to set up.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.BatteryInfoScreen;
import com.sysania.fridaylock.views.widgets.CustomCirclePagerIndicator;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class PagerHeaderBinding extends ViewDataBinding {

    /**
     * Holds the current screen and calls its onCloseClick on each tap.
     */
    public static class PagerClickListener implements View.OnClickListener {
        private BatteryInfoScreen model;

        public PagerClickListener setModel(BatteryInfoScreen model) {
            this.model = model;
            // A null screen yields a null listener, which removes the back button's click handler.
            return model == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.model.onCloseClick(view);
        }
    }

    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS;
    @Nullable
    private BatteryInfoScreen model;
    @NonNull
    public final CustomCirclePagerIndicator indicator;
    private PagerClickListener clickListener;
    private long dirtyFlags = -1;
    @NonNull
    private final CustomTextView backButton;
    @NonNull
    public final FrameLayout toolbar;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final ViewPager viewPager;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Four views come from the id map into slots 2 to 5; the back button is a tagged view in
        // slot 1.
        VIEWS_WITH_IDS.put(R.id.toolbar, 2);
        VIEWS_WITH_IDS.put(R.id.text_title, 3);
        VIEWS_WITH_IDS.put(R.id.indicator, 4);
        VIEWS_WITH_IDS.put(R.id.view_pager, 5);
    }

    public PagerHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Zero observable local fields, so no change inside the screen causes a rebind.
        super(bindingComponent, view, 0);
        Object[] objects = mapBindings(bindingComponent, view, 6, INCLUDES, VIEWS_WITH_IDS);
        this.indicator = (CustomCirclePagerIndicator) objects[4];
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.backButton = (CustomTextView) objects[1];
        this.backButton.setTag(null);
        this.titleText = (CustomTextView) objects[3];
        this.toolbar = (FrameLayout) objects[2];
        this.viewPager = (ViewPager) objects[5];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 forces a full refresh; bit 1 is set by setModel.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * Only a new call to setModel refreshes the listener, because the screen is not registered for
     * change notifications.
     */
    public void setModel(@Nullable BatteryInfoScreen model) {
        this.model = model;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        PagerClickListener modelOnCloseClickAndroidViewViewOnClickListener = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BatteryInfoScreen model = this.model;
        // Example: setModel with a screen leaves the flags at 1 or 3; either matches mask 3, so
        // the cached listener is pointed at the screen and attached.
        if ((dirtyFlags & 3) != 0 && model != null) {
            // The listener is created once and reused across rebinds.
            if (this.clickListener == null) {
                this.clickListener = new PagerClickListener();
            }
            modelOnCloseClickAndroidViewViewOnClickListener = this.clickListener.setModel(model);
        }
        if ((dirtyFlags & 3) != 0) {
            this.backButton.setOnClickListener(modelOnCloseClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because nothing is registered for field notifications.
        return false;
    }
}
