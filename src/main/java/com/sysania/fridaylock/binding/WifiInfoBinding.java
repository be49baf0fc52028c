/*
 * Binds a Wi-Fi network item to a row that shows its display SSID. Five views are located: the
 * root and the SSID text by binding position, and the info, signal and type icons by resource id
 * through sViewsWithIds. setInfo registers the item in slot 0 and sets bit 0, and observed
 * whole-object changes set the same bit. executeBindings copies the display SSID into the text
 * view whenever bit 0 or the full-rebind bit 1 is set. Only the SSID text is driven by data; the
 * three icons are only exposed as public fields.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.WifiNetworkItem;

public class WifiInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Indices 2 to 4 follow the two positional views at 0 and 1, which gives mapBindings its
        // count of 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_info, 2);
        sViewsWithIds.put(R.id.iv_signal, 3);
        sViewsWithIds.put(R.id.iv_type, 4);
    }

    @NonNull
    public final ImageView ivInfo;
    @Nullable
    private WifiNetworkItem info;
    @NonNull
    public final ImageView ivSignal;
    @NonNull
    public final ImageView ivType;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView tvSsid;
    // bit 0: info, bit 1: rebind everything
    private long dirtyFlags = -1;

    public WifiInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.ivInfo = (ImageView) bindings[2];
        this.ivSignal = (ImageView) bindings[3];
        this.ivType = (ImageView) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvSsid = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[1];
        this.tvSsid.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 alone marks a full rebind; the 0x3 mask in executeBindings accepts it as well
            // as bit 0.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    public void setInfo(@Nullable WifiNetworkItem info) {
        // Registering before assignment moves the slot-0 listener to the new item, so later
        // changes on it reach onInfoChanged.
        updateRegistration(0, info);
        this.info = info;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onInfoChanged((WifiNetworkItem) object, fieldId);
        }
        return false;
    }

    private boolean onInfoChanged(WifiNetworkItem info, int fieldId) {
        // Only field id 0 marks the row dirty; other property ids are reported as unhandled.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so a change raised during this pass sets new bits
            // for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String infoDisplaySsid = null;
        WifiNetworkItem info = this.info;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null item leaves the SSID null, and that null is still written to the text view.
            if (info != null) {
                // read info.displaySsid
                infoDisplaySsid = info.getDisplaySsid();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvSsid, infoDisplaySsid);
        }
    }
}
