/*
 * Binds an APModel to a list row, putting its lock name and access type text into two text views,
 * while the delete text and check view are only exposed for the hosting code to wire up. Setting a
 * model registers it as the single observed field, sets dirty bit 1 and schedules a rebind. A
 * change notification from the model sets the same bit. executeBindings later takes and clears the
 * flags under the lock and writes both texts, or nulls when no model is set.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.APModel;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class AccessPointItemBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    /**
     * Maps ids of views that carry no binding expression to their slots in the array that
     * mapBindings fills, so they can be found without a binding tag.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;
    @Nullable
    private APModel model;
    @NonNull
    public final CustomTextView accessTypeText;
    @NonNull
    public final View checkView;
    /**
     * Starts with every bit set, and the constructor's invalidateAll narrows it to 2. Bit 1 marks
     * a model change and bit 2 a full refresh, so mask 3 in executeBindings covers both.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final CustomTextView deleteText;
    @NonNull
    public final CustomTextView lockNameText;
    @NonNull
    private final RelativeLayout rootLayout;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.text_delete, 3);
        VIEWS_WITH_IDS.put(R.id.view_check, 4);
    }

    public AccessPointItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        // Slots 0 to 2 are filled from views with binding tags and slots 3 and 4 from the id map;
        // the tags on the bound views are cleared after mapping.
        Object[] objects = mapBindings(bindingComponent, view, 5, INCLUDES, VIEWS_WITH_IDS);
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.deleteText = (CustomTextView) objects[3];
        this.lockNameText = (CustomTextView) objects[1];
        this.lockNameText.setTag(null);
        this.accessTypeText = (CustomTextView) objects[2];
        this.accessTypeText.setTag(null);
        this.checkView = (View) objects[4];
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

    public void setModel(@Nullable APModel model) {
        // Registers the model under local field 0 so its change notifications reach onFieldChange;
        // this replaces any earlier registration.
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeModel((APModel) object, fieldId);
    }

    private boolean onChangeModel(APModel model, int fieldId) {
        // Only field id 0 is handled; other property notifications return false and leave the
        // flags untouched.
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
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags under the lock lets a change that arrives during the
            // rebind set fresh bits for the next pass. For example, setModel right after
            // construction leaves the flags at 3, and 3 & 3 is nonzero, so both texts are written.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        APModel model = this.model;
        String lockNameString = null;
        String accessTypeStrString = null;
        if ((dirtyFlags & 3) != 0 && model != null) {
            accessTypeStrString = model.getAccessTypeStr();
            lockNameString = model.getLockName();
        }
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.lockNameText, lockNameString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accessTypeText, accessTypeStrString);
        }
    }
}
