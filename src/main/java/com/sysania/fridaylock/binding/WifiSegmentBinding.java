/*
 * Renders a WifiSegmentInfo as a row with a background, a name, a version text and a state icon.
 * The segment is observed as local field 0. setWifiSegment and the segment's change notifications
 * set dirty bit 1, and invalidateAll sets bit 2. Under mask 3, executeBindings reads all four
 * values from the segment and applies them together. With no segment, all four are applied as
 * null.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class WifiSegmentBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    /**
     * All four views carry binding tags, so no id map is used.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = null;
    private long dirtyFlags = -1;
    @Nullable
    private WifiSegmentInfo model;
    @NonNull
    private final CustomTextView nameText;
    @NonNull
    private final ImageView iconView;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final CustomTextView versionText;

    public WifiSegmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        // Four slots: root 0, name 1, version 2 and icon 3; each tag is cleared after mapping.
        Object[] objects = mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS);
        this.rootLayout = (LinearLayout) objects[0];
        this.rootLayout.setTag(null);
        this.nameText = (CustomTextView) objects[1];
        this.nameText.setTag(null);
        this.versionText = (CustomTextView) objects[2];
        this.versionText.setTag(null);
        this.iconView = (ImageView) objects[3];
        this.iconView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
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

    public void setWifiSegment(@Nullable WifiSegmentInfo wifiSegment) {
        // Registering the segment lets its change notifications reach onFieldChange, and it
        // replaces any earlier registration.
        updateRegistration(0, wifiSegment);
        this.model = wifiSegment;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeWifiSegment((WifiSegmentInfo) object, fieldId);
    }

    private boolean onChangeWifiSegment(WifiSegmentInfo wifiSegment, int fieldId) {
        // Only field id 0 marks the segment dirty; other property notifications return false and
        // do not refresh the row.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        String wifiSegmentVersionString;
        Drawable wifiSegmentState;
        // Initialised here, while the other three are assigned in both branches, so all four are
        // null when no segment is set.
        Drawable wifiSegmentBackgroundState = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WifiSegmentInfo wifiSegment = this.model;
        String wifiSegmentNameString;
        // Example: setWifiSegment on a fresh binding gives flags 3, so each of the four getters
        // runs once and its result is applied.
        if ((dirtyFlags & 3) != 0 && wifiSegment != null) {
            wifiSegmentState = wifiSegment.getStateDrawable();
            wifiSegmentNameString = wifiSegment.getName();
            wifiSegmentBackgroundState = wifiSegment.getBackgroundState();
            wifiSegmentVersionString = wifiSegment.getStringVersion();
        } else {
            wifiSegmentNameString = null;
            wifiSegmentVersionString = null;
            wifiSegmentState = null;
        }
        if ((dirtyFlags & 3) != 0) {
            // Every value is written on each dirty pass, even if only one changed, because a
            // single dirty bit covers the whole segment.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, wifiSegmentBackgroundState);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, wifiSegmentNameString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, wifiSegmentVersionString);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, wifiSegmentState);
        }
    }
}
