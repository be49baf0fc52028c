/*
 * Binds a settings-style layout to a SupportPresenter. setSettings stores the presenter, and
 * executeBindings reads three switch listeners, two label strings and a debug-mode boolean from
 * it, then applies them to the views. The boolean drives two results: modeContainer is visible
 * only while it is true, and debugRow gets a click listener only while it is false. Four nested
 * listener classes forward clicks from debugRow, debugLabel, testRow and helpText to presenter
 * methods. A full invalidate (0x2) also sets each SwitchWrapper's label and text size from
 * resources, which a presenter change alone does not redo.
 */
package com.sysania.fridaylock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.SupportPresenter;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

public class LockModesBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 11 to 13 are found by id and only referenced; slots 0 to 10 are the bound views
        // whose tags the constructor clears.
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.text_title, 12);
        sViewsWithIds.put(R.id.customTextView2, 13);
    }
    // views
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView subtitleText;
    @NonNull
    public final android.widget.LinearLayout debugRow;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.SwitchWrapper debugSwitch;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final com.sysania.fridaylock.views.widgets.CustomTextView debugLabel;
    @NonNull
    private final android.widget.LinearLayout testRow;
    @NonNull
    public final android.widget.LinearLayout modeContainer;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView testLabel;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.SwitchWrapper testSwitch;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView helpText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView testDescription;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView titleText;
    @NonNull
    public final android.widget.FrameLayout toolbar;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.SwitchWrapper wifiSwitch;
    // variables
    @Nullable
    private SupportPresenter mSettings;
    // listeners
    private FirstClickListener mPresenterTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewandroidHelperOnCallClickAndroidViewViewSupportAndroidHelperOnCallClickAndroidViewView = null;
    /**
     * Cached click listeners. Each is created on the first pass that needs it and is then
     * retargeted by setSettings instead of being reallocated.
     */
    private SecondClickListener mPresenterOpenFaqAndroidViewViewNullableSupportAndroidHelperOnFaqClickAndroidViewViewSupportAndroidHelperOnFaqClickAndroidViewView = null;
    private ThirdClickListener mPresenterOpenUserGuideAndroidViewViewNullableSupportAndroidHelperOnUserGuideClickAndroidViewViewSupportAndroidHelperOnUserGuideClickAndroidViewView = null;
    private FourthClickListener mPresenterOnDebug2ClickAndroidViewViewNullableSupportAndroidHelperOnDebug2ClickAndroidViewViewSupportAndroidHelperOnDebug2ClickAndroidViewView = null;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * The 14 passed to mapBindings covers indexes 0 to 13. The 1 passed to super is the single
     * observed presenter in slot 0.
     */
    public LockModesBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.subtitleText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[13];
        this.debugRow = (android.widget.LinearLayout) bindings[2];
        this.debugRow.setTag(null);
        this.debugSwitch = (com.sysania.fridaylock.views.widgets.SwitchWrapper) bindings[7];
        this.debugSwitch.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.debugLabel = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[10];
        this.debugLabel.setTag(null);
        this.testRow = (android.widget.LinearLayout) bindings[8];
        this.testRow.setTag(null);
        this.modeContainer = (android.widget.LinearLayout) bindings[4];
        this.modeContainer.setTag(null);
        this.testLabel = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[9];
        this.testLabel.setTag(null);
        this.testSwitch = (com.sysania.fridaylock.views.widgets.SwitchWrapper) bindings[5];
        this.testSwitch.setTag(null);
        this.helpText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[1];
        this.helpText.setTag(null);
        this.testDescription = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
        this.testDescription.setTag(null);
        this.titleText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[12];
        this.toolbar = (android.widget.FrameLayout) bindings[11];
        this.wifiSwitch = (com.sysania.fridaylock.views.widgets.SwitchWrapper) bindings[6];
        this.wifiSwitch.setTag(null);
        setRootTag(root);
        // Sets 0x2 and requests the first pass. With no presenter yet, that pass hides
        // modeContainer, clears every listener and text, and still applies the switch labels and
        // sizes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs; 0x2 alone passes every 0x3 test, so the
                // presenter-driven bindings are redone as well.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id; the presenter is supplied only through setSettings.
        return false;
    }

    public void setSettings(@Nullable SupportPresenter Settings) {
        // Registers the presenter as observed local field 0, so its notifications reach
        // onFieldChange and then onChangeSettings.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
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
                return onChangeSettings((SupportPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSettings(SupportPresenter Settings, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the presenter dirty. Other ids return false, so a notification
            // for a single property does not refresh these views.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so bits set while this pass runs are
            // kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String settingsVersionName = null;
        int settingsDebugModeVisibility = 0;
        SecondClickListener settingsFaqAndroidViewViewNull = null;
        android.widget.CompoundButton.OnCheckedChangeListener settingsDebugModeNull = null;
        com.sysania.fridaylock.presenters.SupportPresenter settings = mSettings;
        android.widget.CompoundButton.OnCheckedChangeListener settingsTestToggleNull = null;
        FirstClickListener settingsTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewnull = null;
        boolean settingsDebugMode = false;
        android.widget.CompoundButton.OnCheckedChangeListener settingsWifiSwitchNull = null;
        ThirdClickListener settingsUserGuideAndroidViewViewNull = null;
        boolean androidDatabindingViewDataBindingSDK_INT16 = false;
        java.lang.String settingsFaqAndroidViewView = null;
        FourthClickListener settingsDebugToggleAndroidViewViewNull = null;

        // With a null presenter every value below keeps its default. settingsDebugMode then stays
        // false, so modeContainer is set to GONE and all switch listeners, click listeners and
        // texts are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            if (settings != null) {
                // The three switch listeners go to debugSwitch (getDebugToggleListener),
                // testSwitch (getOptionOneListener) and wifiSwitch (getOptionTwoListener).
                settingsDebugModeNull = settings.getDebugToggleListener();
                settingsVersionName = settings.getVersionLabel();
                settingsTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewnull = (mPresenterTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewandroidHelperOnCallClickAndroidViewViewSupportAndroidHelperOnCallClickAndroidViewView == null) ? (mPresenterTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewandroidHelperOnCallClickAndroidViewViewSupportAndroidHelperOnCallClickAndroidViewView = new FirstClickListener()) : mPresenterTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewandroidHelperOnCallClickAndroidViewViewSupportAndroidHelperOnCallClickAndroidViewView;
                settingsTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewnull = settingsTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewnull.setSettings(settings);
                // isOptionFourEnabled supplies the debug flag that decides both modeContainer
                // visibility and whether debugRow is clickable.
                settingsDebugMode = settings.isOptionFourEnabled();
                settingsFaqAndroidViewViewNull = (mPresenterOpenFaqAndroidViewViewNullableSupportAndroidHelperOnFaqClickAndroidViewViewSupportAndroidHelperOnFaqClickAndroidViewView == null) ? (mPresenterOpenFaqAndroidViewViewNullableSupportAndroidHelperOnFaqClickAndroidViewViewSupportAndroidHelperOnFaqClickAndroidViewView = new SecondClickListener()) : mPresenterOpenFaqAndroidViewViewNullableSupportAndroidHelperOnFaqClickAndroidViewViewSupportAndroidHelperOnFaqClickAndroidViewView;
                settingsFaqAndroidViewViewNull = settingsFaqAndroidViewViewNull.setSettings(settings);
                settingsUserGuideAndroidViewViewNull = (mPresenterOpenUserGuideAndroidViewViewNullableSupportAndroidHelperOnUserGuideClickAndroidViewViewSupportAndroidHelperOnUserGuideClickAndroidViewView == null) ? (mPresenterOpenUserGuideAndroidViewViewNullableSupportAndroidHelperOnUserGuideClickAndroidViewViewSupportAndroidHelperOnUserGuideClickAndroidViewView = new ThirdClickListener()) : mPresenterOpenUserGuideAndroidViewViewNullableSupportAndroidHelperOnUserGuideClickAndroidViewViewSupportAndroidHelperOnUserGuideClickAndroidViewView;
                settingsUserGuideAndroidViewViewNull = settingsUserGuideAndroidViewViewNull.setSettings(settings);
                settingsFaqAndroidViewView = settings.getLockVersion();
                settingsWifiSwitchNull = settings.getOptionTwoListener();
                settingsTestToggleNull = settings.getOptionOneListener();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (settingsDebugMode) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

            // True means debug mode is off. Example: isOptionFourEnabled returns false, so this is
            // true and bit 0x8 is set, modeContainer becomes GONE, and debugRow gets the
            // FourthClickListener.
            androidDatabindingViewDataBindingSDK_INT16 = !settingsDebugMode;
            settingsDebugModeVisibility = settingsDebugMode ? android.view.View.VISIBLE : android.view.View.GONE;
            if ((dirtyFlags & 0x3L) != 0) {
                if (androidDatabindingViewDataBindingSDK_INT16) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        // the debug row listener is only needed while debug mode is off
        if ((dirtyFlags & 0x8L) != 0 && settings != null) {
            // The settings check in the condition above is needed because 0x8 is also set when the
            // presenter is null, since settingsDebugMode then stays false.
            settingsDebugToggleAndroidViewViewNull = (mPresenterOnDebug2ClickAndroidViewViewNullableSupportAndroidHelperOnDebug2ClickAndroidViewViewSupportAndroidHelperOnDebug2ClickAndroidViewView == null) ? (mPresenterOnDebug2ClickAndroidViewViewNullableSupportAndroidHelperOnDebug2ClickAndroidViewViewSupportAndroidHelperOnDebug2ClickAndroidViewView = new FourthClickListener()) : mPresenterOnDebug2ClickAndroidViewViewNullableSupportAndroidHelperOnDebug2ClickAndroidViewViewSupportAndroidHelperOnDebug2ClickAndroidViewView;
            settingsDebugToggleAndroidViewViewNull = settingsDebugToggleAndroidViewViewNull.setSettings(settings);
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Repeats the debug-off test. When debug mode turns on, a row that had the listener is
            // given null, so tapping it does nothing.
            this.debugRow.setOnClickListener(androidDatabindingViewDataBindingSDK_INT16 ? settingsDebugToggleAndroidViewViewNull : null);
            // setupSwitch gets the presenter's listener, or null without a presenter, and a null
            // InverseBindingListener, so the switch state is not written back.
            SwitchWrapper.setupSwitch(this.debugSwitch, settingsDebugModeNull, (android.databinding.InverseBindingListener) null);
            this.debugLabel.setOnClickListener(settingsTelephoneSupportAndroidJavaLangObjectNullableViewOnClickViewnull);
            this.testRow.setOnClickListener(settingsFaqAndroidViewViewNull);
            this.modeContainer.setVisibility(settingsDebugModeVisibility);
            // testLabel shows getLockVersion and testDescription shows getVersionLabel, as read
            // above.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.testLabel, settingsFaqAndroidViewView);
            SwitchWrapper.setupSwitch(this.testSwitch, settingsTestToggleNull, (android.databinding.InverseBindingListener) null);
            this.helpText.setOnClickListener(settingsUserGuideAndroidViewViewNull);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.testDescription, settingsVersionName);
            SwitchWrapper.setupSwitch(this.wifiSwitch, settingsWifiSwitchNull, (android.databinding.InverseBindingListener) null);
        }
        // The resource-based label and size are applied only on a full invalidate; a later
        // setSettings (0x1 alone) leaves them as first set.
        if ((dirtyFlags & 0x2L) != 0) {

            // Each switch takes its label from its own string resource and its size from the same
            // dimension resource, read through the switch's Resources.
            SwitchWrapper.setLabel(this.debugSwitch, this.debugSwitch.getResources().getString(R.string.lock_debug_mode));
            SwitchWrapper.setTextSize(this.debugSwitch, this.debugSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));

            SwitchWrapper.setLabel(this.testSwitch, this.testSwitch.getResources().getString(R.string.test_mode));
            SwitchWrapper.setTextSize(this.testSwitch, this.testSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));

            SwitchWrapper.setLabel(this.wifiSwitch, this.wifiSwitch.getResources().getString(R.string.wifi_mode));
            SwitchWrapper.setTextSize(this.wifiSwitch, this.wifiSwitch.getResources().getDimension(R.dimen.text_lock_name_invite_size));
        }
    }
    /**
     * Forwards clicks to onVersionClick. setSettings returns null for a null presenter, so its
     * result can go straight into setOnClickListener. onClick relies on this because it
     * dereferences value without a check.
     */
    public static class FourthClickListener implements android.view.View.OnClickListener{
        private SupportPresenter value;
        public FourthClickListener setSettings(SupportPresenter value) {
            this.value = value;
            // Returning this lets executeBindings create, retarget and attach the listener in one
            // expression.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onVersionClick(arg0);
        }
    }
    /**
     * Forwards clicks to onCloseClick. It is attached only when setSettings returned this, that
     * is, with a non-null presenter.
     */
    public static class ThirdClickListener implements android.view.View.OnClickListener{
        private SupportPresenter value;
        public ThirdClickListener setSettings(SupportPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCloseClick(arg0);
        }
    }
    /**
     * Forwards clicks to onSelectTimeClick. Same null rule as the other listeners: a null presenter
     * yields no listener.
     */
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private SupportPresenter value;
        public SecondClickListener setSettings(SupportPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSelectTimeClick(arg0);
        }
    }
    /**
     * Forwards clicks to onSendLogsClick. It is reused across passes and retargeted by
     * setSettings each time.
     */
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private SupportPresenter value;
        public FirstClickListener setSettings(SupportPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSendLogsClick(arg0);
        }
    }
  /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): null
        flag 2 (0x4L): debug mode on
        flag 3 (0x8L): debug mode off
        flag 4 (0x10L): debug mode off
        flag 5 (0x20L): debug mode on
    flag mapping end*/
}
