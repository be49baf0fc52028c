/*
 * Binds an auto-lock settings row to a Lock and an AssistLockSettingsPresenter. The lock's name
 * fills the subtitle, and the presenter decides the auto-lock text's visibility, the slider's
 * visibility, the switch's checked listener and two click listeners. Pending work lives in
 * dirtyFlags: 0x1 and 0x2 mark the lock or presenter being replaced, 0x4 and 0x8 mark one specific
 * property of each changing, and 0x10 is the full refresh. executeBindings() takes and clears the
 * bits under the object's lock and recomputes each view only when its mask (0x15, 0x1A or 0x12)
 * intersects them.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.presenters.AssistLockSettingsPresenter;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.SwitchWrapper;

public class LockSettingsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // Bit set of bindings that still have to be applied.
    private long dirtyFlags = -1L;
    @Nullable
    private AssistLockSettingsPresenter actions;
    @Nullable
    private Lock lock;
    @NonNull
    private final LinearLayout lockContainer;
    @NonNull
    private final CustomTextView titleText;
    @NonNull
    private final CustomTextView subtitleText;
    /**
     * Listener forwarding to onDoneClick; attached to titleText.
     */
    private SettingsToggleListener autoLockListener;
    @NonNull
    private final LinearLayout sliderContainer;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final SwitchWrapper switchWrapper;
    @NonNull
    public final CustomTextView autoLockText;
    /**
     * Listener forwarding to onSaveClick; attached to autoLockText.
     */
    private SettingsClickListener lockListener;

    public LockSettingsBinding(@NonNull final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 2);
        // sViewsWithIds is null, so no view is looked up by id, and all seven have their tag
        // cleared below.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        lockContainer = (LinearLayout)bindings[0];
        lockContainer.setTag(null);
        titleText = (CustomTextView)bindings[1];
        titleText.setTag(null);
        subtitleText = (CustomTextView)bindings[2];
        subtitleText.setTag(null);
        sliderContainer = (LinearLayout)bindings[5];
        sliderContainer.setTag(null);
        seekBar = (SeekBar)bindings[6];
        seekBar.setTag(null);
        switchWrapper = (SwitchWrapper)bindings[4];
        switchWrapper.setTag(null);
        autoLockText = (CustomTextView)bindings[3];
        autoLockText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the pending set with the full-refresh bit 0x10 alone. Every mask in executeBindings() includes
     * 0x10, so the next pass rewrites every view.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setLock(@Nullable final Lock lock) {
        // Slot 0 sends the lock's change events to onChangeLock().
        updateRegistration(0, lock);
        this.lock = lock;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setActions(@Nullable final AssistLockSettingsPresenter actions) {
        // Slot 1 sends the presenter's change events to onChangeActions().
        updateRegistration(1, actions);
        this.actions = actions;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeLock((Lock)object, fieldId);
            }
            case 1: {
                return onChangeActions((AssistLockSettingsPresenter)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeLock(final Lock lock, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        // Field id 21 is the one lock property watched separately; its bit 0x4 refreshes only the
        // subtitle, through mask 0x15.
        if (fieldId == 21) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeActions(final AssistLockSettingsPresenter actions, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
                return true;
            }
        }
        // Field id 30 raises 0x8, which falls only in mask 0x1A, so it refreshes the auto-lock
        // text's visibility and not the listeners or slider.
        if (fieldId == 30) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String lockName = null;
        int autoLockVisibility = 0;
        CompoundButton.OnCheckedChangeListener presenterCheckedListener = null;
        SettingsClickListener onClickHolder = null;
        SettingsToggleListener onClickHolder2 = null;
        int sliderVisibility = 0;
        synchronized (this) {
            // Taken and cleared under the lock, so changes arriving during the pass land in the
            // next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final Lock lock = this.lock;
        final AssistLockSettingsPresenter actions = this.actions;
        // 0x15 = 0x1 | 0x4 | 0x10: lock replaced, its watched property changed, or full refresh. A
        // null lock leaves lockName null, clearing the subtitle.
        if ((dirtyFlags & 0x15L) != 0x0L && lock != null) {
            lockName = lock.getName();
        }
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            // A null presenter counts as not changing, so the auto-lock text is hidden.
            final boolean userChanging = actions != null && actions.isUserChanging();
            if ((dirtyFlags & 0x1AL) != 0x0L) {
                if (userChanging) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
            // 0 and 8 are View.VISIBLE and View.GONE.
            autoLockVisibility = (userChanging ? 0 : 8);
            // 0x12 = 0x2 | 0x10: only replacing the presenter or a full refresh re-reads
            // isEnabled() and the listeners; a field-30 change does not.
            if ((dirtyFlags & 0x12L) != 0x0L) {
                boolean enabled = false;
                if (actions != null) {
                    enabled = actions.isEnabled();
                    presenterCheckedListener = actions.createCheckedListener();
                    final SettingsToggleListener toggleHolder;
                    // Holders are made once and reused; bind() only swaps their presenter.
                    if (this.autoLockListener == null) {
                        toggleHolder = (this.autoLockListener = new SettingsToggleListener());
                    }
                    else {
                        toggleHolder = this.autoLockListener;
                    }
                    onClickHolder2 = toggleHolder.bind(actions);
                    if (this.lockListener == null) {
                        this.lockListener = new SettingsClickListener();
                    }
                    onClickHolder = this.lockListener.bind(actions);
                }
                if ((dirtyFlags & 0x12L) != 0x0L) {
                    if (enabled) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }
                // Example: isEnabled() returning false gives 8, hiding both the slider container
                // and the seek bar.
                sliderVisibility = (enabled ? 0 : 8);
            }
        }
        // Every bit of 0x12 is also in 0x1A, so the values written here were computed above in the
        // same pass.
        if ((dirtyFlags & 0x12L) != 0x0L) {
            this.titleText.setOnClickListener((View.OnClickListener)onClickHolder2);
            this.sliderContainer.setVisibility(sliderVisibility);
            this.seekBar.setVisibility(sliderVisibility);
            // Passes the presenter's checked listener and null for the inverse-binding listener.
            SwitchWrapper.setupSwitch(this.switchWrapper, presenterCheckedListener, (android.databinding.InverseBindingListener)null);
            this.autoLockText.setOnClickListener((View.OnClickListener)onClickHolder);
        }
        if ((dirtyFlags & 0x15L) != 0x0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, lockName);
        }
        if ((dirtyFlags & 0x10L) != 0x0L) {
            // The label depends on neither variable and is written only on a full refresh.
            SwitchWrapper.setLabel(this.switchWrapper, this.switchWrapper.getResources().getString(R.string.auto_lock));
        }
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            // Example: a field-30 change leaves dirtyFlags at 0x8. 0x8 & 0x1A is nonzero, so
            // visibility updates, while 0x8 & 0x12 and 0x8 & 0x15 are zero.
            this.autoLockText.setVisibility(autoLockVisibility);
        }
    }

    public static class SettingsClickListener implements View.OnClickListener
    {
        private AssistLockSettingsPresenter presenter;

        /**
         * Returns null for a null presenter, so the view's listener is cleared rather than set to
         * a listener with no target.
         */
        public SettingsClickListener bind(AssistLockSettingsPresenter value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.presenter.onSaveClick(arg0);
        }
    }

    public static class SettingsToggleListener implements View.OnClickListener
    {
        private AssistLockSettingsPresenter presenter;

        public SettingsToggleListener bind(AssistLockSettingsPresenter value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.presenter.onDoneClick(arg0);
        }
    }
}
