/*
 * Binds a found-devices layout to a FoundDeviceListController. The constructor maps the layout's
 * views into fields, setDeviceModel() stores the controller and marks it dirty, and
 * executeBindings() later applies pending changes by wiring the divider's click to the
 * controller's onBackClick. Pending work is kept as bits in dirtyFlags, set by the setter, by
 * change callbacks and by invalidateAll(). executeBindings() consumes those bits under the
 * object's lock; bit 0x1 means the controller changed and bit 0x2 means a full refresh.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.FoundDeviceListController;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class DevicesBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // Bit set of bindings that still have to be applied.
    private long dirtyFlags = -1L;
    @Nullable
    private FoundDeviceListController deviceModel;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final View divider;
    @NonNull
    public final RecyclerView devicesList;
    private DevicesClickListener clickListener;
    @NonNull
    public final CustomTextView foundText;

    public DevicesBinding(@NonNull final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // One observable slot, slot 0, which setDeviceModel() uses for the controller.
        super(bindingComponent, root, 1);
        // Collects four views; sViewsWithIds assigns indices 2 and 3 by view id.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, DevicesBinding.sViewsWithIds);
        divider = (View)bindings[1];
        divider.setTag(null);
        rootLayout = (RelativeLayout)bindings[0];
        rootLayout.setTag(null);
        devicesList = (RecyclerView)bindings[3];
        foundText = (CustomTextView)bindings[2];
        setRootTag(root);
        // Replaces the initial all-ones dirtyFlags with the full-refresh bit and schedules the
        // first pass.
        invalidateAll();
    }

    /**
     * Full-refresh bit 0x2 alone, which mask 0x3 in executeBindings() picks up.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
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
        // No variable can be set by id here; callers must use setDeviceModel().
        return false;
    }

    public void setDeviceModel(@Nullable final FoundDeviceListController deviceModel) {
        // Registers the controller in slot 0 so its change notifications reach onFieldChange()
        // with localFieldId 0.
        updateRegistration(0, deviceModel);
        this.deviceModel = deviceModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeDeviceModel((FoundDeviceListController)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeDeviceModel(final FoundDeviceListController deviceModel, final int fieldId) {
        // Field id 0 is what data binding uses for a change to the whole object; any other field
        // id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        FoundDeviceListController deviceModel;
        DevicesClickListener onClickHolder = null;
        synchronized (this) {
            // Snapshot and clear under the lock, so flags raised while this pass runs are kept for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        deviceModel = this.deviceModel;
        // Example: after setDeviceModel() dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so the
        // listener is rebound; with a null controller onClickHolder stays null.
        if ((dirtyFlags & 0x3L) != 0x0L && deviceModel != null) {
            if (this.clickListener == null) {
                // Created once and reused across passes; bind() only swaps its controller.
                this.clickListener = new DevicesClickListener();
            }
            onClickHolder = this.clickListener.bind(deviceModel);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            // A null holder removes any earlier click listener from the divider.
            this.divider.setOnClickListener(onClickHolder);
        }
    }

    static {
        (sViewsWithIds = new SparseIntArray()).put(R.id.text_found, 2);
        DevicesBinding.sViewsWithIds.put(R.id.rv_devices, 3);
    }

    public static class DevicesClickListener implements View.OnClickListener
    {
        private FoundDeviceListController presenter;

        public DevicesClickListener bind(FoundDeviceListController value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.presenter.onBackClick(arg0);
        }
    }
}
