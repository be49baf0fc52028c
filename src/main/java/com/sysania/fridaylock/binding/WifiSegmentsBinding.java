/*
 * Binds a Wi-Fi firmware screen to a WifiFirmwarePresenter. It fills the header, subtitle and
 * action texts, hands a list of WifiSegmentInfo to the WifiFwContainerView, and wires three action
 * texts to presenter click handlers. mDirtyFlags has three bits: 0x1 for a new or fully changed
 * presenter, 0x2 for a change notification with field id 31, and 0x4 for a full invalidate. Most
 * bindings run under mask 0x5, but subtitleText runs under 0x7, so a field-31 notification
 * refreshes only the subtitle. setModel registers the presenter so that its notifications reach
 * onFieldChange.
 */
package com.sysania.fridaylock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.presenters.WifiFirmwarePresenter;

import java.util.ArrayList;

public class WifiSegmentsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 7 to 10 are found by id and only referenced; slots 0 to 6 are the bound views
        // whose tags the constructor clears.
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.text_title, 8);
        sViewsWithIds.put(R.id.red_divider, 9);
        sViewsWithIds.put(R.id.divider, 10);
    }
    // views
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView headerText;
    @NonNull
    private final android.widget.LinearLayout root;
    @NonNull
    private final com.sysania.fridaylock.views.widgets.CustomTextView thirdActionText;
    @NonNull
    private final com.sysania.fridaylock.views.widgets.WifiFwContainerView segmentsView;
    @NonNull
    public final android.view.View redDivider;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView firstActionText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView subtitleText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView secondActionText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView titleText;
    @NonNull
    public final android.widget.FrameLayout toolbar;
    // variables
    @Nullable
    private WifiFirmwarePresenter mModel;
    // listeners
    private FirstClickListener mPresenterCheckForUpdateAndroidViewViewNullableWifiFirmwarePresenterOnCheckForUpdateAndroidViewViewWifiFirmwarePresenterOnCheckForUpdateAndroidViewView = null;
    /**
     * Cached listener instances, created once on the first pass that has a non-null presenter and
     * then retargeted through setModel.
     */
    private SecondClickListener mPresenterSkipAndroidViewViewNullableWifiFirmwarePresenterOnSkipAndroidViewViewWifiFirmwarePresenterOnSkipAndroidViewView = null;
    private ThirdClickListener mPresenterOnDetailsAndroidViewViewNullableWifiFirmwarePresenterOnDetailsAndroidViewViewWifiFirmwarePresenterOnDetailsAndroidViewView = null;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings is asked for 11 slots, indexes 0 to 10; super gets 1 for the single observed
     * presenter.
     */
    public WifiSegmentsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.divider = (android.view.View) bindings[10];
        this.headerText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[2];
        this.headerText.setTag(null);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.thirdActionText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[1];
        this.thirdActionText.setTag(null);
        this.segmentsView = (com.sysania.fridaylock.views.widgets.WifiFwContainerView) bindings[6];
        this.segmentsView.setTag(null);
        this.redDivider = (android.view.View) bindings[9];
        this.firstActionText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[4];
        this.firstActionText.setTag(null);
        this.subtitleText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
        this.subtitleText.setTag(null);
        this.secondActionText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[5];
        this.secondActionText.setTag(null);
        this.titleText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[8];
        this.toolbar = (android.widget.FrameLayout) bindings[7];
        setRootTag(root);
        // Requests the first pass with 0x4, which binds null texts, null listeners and a null
        // segment list until setModel supplies a presenter.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 already stands for field 31, so the full-invalidate bit is 0x4. It falls
                // inside both the 0x5 and the 0x7 masks, so a full invalidate rebinds every bound
                // view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including the field-31 bit, means a pass is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id; the presenter is supplied only through setModel.
        return false;
    }

    public void setModel(@Nullable WifiFirmwarePresenter Model) {
        // Registers the presenter as observed local field 0, so its notifications arrive in
        // onFieldChange and then in onChangeModel.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((WifiFirmwarePresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(WifiFirmwarePresenter Model, int fieldId) {
        // fieldId 0 marks the whole presenter dirty (0x1), while 31 sets only 0x2. Any other id
        // returns false and schedules no pass.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 31: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a notification during this pass sets bits
        // for the next pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence modelVersion = null;
        com.sysania.fridaylock.presenters.WifiFirmwarePresenter model = mModel;
        FirstClickListener modelCheckForUpdateAndroidViewViewNullable = null;
        ArrayList<WifiSegmentInfo> modelSegments = null;
        ThirdClickListener modelDetailsAndroidViewViewNullable = null;
        java.lang.String modelWifiFwUpdate = null;
        java.lang.String modelHeaderText = null;
        SecondClickListener modelSkipAndroidViewViewNullable = null;

        // Any of the three bits causes the status text to be read. Example: a field-31
        // notification leaves dirtyFlags at 0x2, so 0x2 & 0x7 passes but 0x2 & 0x5 is 0. Only
        // getStatusText is then called, and only subtitleText is updated.
        if ((dirtyFlags & 0x7L) != 0) {
            if (model != null) {
                modelVersion = model.getStatusText();
            }
            if ((dirtyFlags & 0x5L) != 0) {

                    if (model != null) {
                        modelCheckForUpdateAndroidViewViewNullable = (mPresenterCheckForUpdateAndroidViewViewNullableWifiFirmwarePresenterOnCheckForUpdateAndroidViewViewWifiFirmwarePresenterOnCheckForUpdateAndroidViewView == null) ? (mPresenterCheckForUpdateAndroidViewViewNullableWifiFirmwarePresenterOnCheckForUpdateAndroidViewViewWifiFirmwarePresenterOnCheckForUpdateAndroidViewView = new FirstClickListener()) : mPresenterCheckForUpdateAndroidViewViewNullableWifiFirmwarePresenterOnCheckForUpdateAndroidViewViewWifiFirmwarePresenterOnCheckForUpdateAndroidViewView;
                        modelCheckForUpdateAndroidViewViewNullable = modelCheckForUpdateAndroidViewViewNullable.setModel(model);
                        // The list from getWifiSegments is handed directly to
                        // WifiFwContainerView.setItems below; with a null presenter, setItems
                        // receives null.
                        modelSegments = model.getWifiSegments();
                        modelSkipAndroidViewViewNullable = (mPresenterSkipAndroidViewViewNullableWifiFirmwarePresenterOnSkipAndroidViewViewWifiFirmwarePresenterOnSkipAndroidViewView == null) ? (mPresenterSkipAndroidViewViewNullableWifiFirmwarePresenterOnSkipAndroidViewViewWifiFirmwarePresenterOnSkipAndroidViewView = new SecondClickListener()) : mPresenterSkipAndroidViewViewNullableWifiFirmwarePresenterOnSkipAndroidViewViewWifiFirmwarePresenterOnSkipAndroidViewView;
                        modelSkipAndroidViewViewNullable = modelSkipAndroidViewViewNullable.setModel(model);
                        modelDetailsAndroidViewViewNullable = (mPresenterOnDetailsAndroidViewViewNullableWifiFirmwarePresenterOnDetailsAndroidViewViewWifiFirmwarePresenterOnDetailsAndroidViewView == null) ? (mPresenterOnDetailsAndroidViewViewNullableWifiFirmwarePresenterOnDetailsAndroidViewViewWifiFirmwarePresenterOnDetailsAndroidViewView = new ThirdClickListener()) : mPresenterOnDetailsAndroidViewViewNullableWifiFirmwarePresenterOnDetailsAndroidViewViewWifiFirmwarePresenterOnDetailsAndroidViewView;
                        modelDetailsAndroidViewViewNullable = modelDetailsAndroidViewViewNullable.setModel(model);
                        modelHeaderText = model.getFirmwareText();
                        modelWifiFwUpdate = model.getWifiName();
                    }
            }
        }
        // With a null presenter all these locals are null, so headerText and firstActionText are
        // cleared, the three click listeners are removed and the segment list is set to null.
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.headerText, modelHeaderText);
            this.thirdActionText.setOnClickListener(modelDetailsAndroidViewViewNullable);
            // Runs on every 0x5 pass, even when the list reference has not changed.
            com.sysania.fridaylock.views.widgets.WifiFwContainerView.setItems(this.segmentsView, modelSegments);
            this.firstActionText.setOnClickListener(modelCheckForUpdateAndroidViewViewNullable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstActionText, modelWifiFwUpdate);
            this.secondActionText.setOnClickListener(modelSkipAndroidViewViewNullable);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Receives getStatusText as a CharSequence, so the text is set as returned by the
            // presenter.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, modelVersion);
        }
    }
    /**
     * Forwards clicks to onNextClick. onClick dereferences value unchecked and is attached
     * only with a non-null model.
     */
    public static class ThirdClickListener implements android.view.View.OnClickListener{
        private WifiFirmwarePresenter value;
        public ThirdClickListener setModel(WifiFirmwarePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onNextClick(arg0);
        }
    }
    /**
     * Forwards clicks to onScanClick, under the same null rule as the other listeners.
     */
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private WifiFirmwarePresenter value;
        public SecondClickListener setModel(WifiFirmwarePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onScanClick(arg0);
        }
    }
    /**
     * Forwards clicks to onPickFileClick. It is reused across passes and retargeted by
     * setModel.
     */
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private WifiFirmwarePresenter value;
        public FirstClickListener setModel(WifiFirmwarePresenter value) {
            this.value = value;
            // Returning null for a null presenter lets the result go straight into
            // setOnClickListener; in this binding, setModel is called only with a non-null model.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPickFileClick(arg0);
        }
    }
  /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): model field 31
        flag 2 (0x4L): null
    flag mapping end*/
}
