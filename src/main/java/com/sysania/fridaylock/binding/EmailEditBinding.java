/*
 * Binds an Email to an edit row: the address text is pushed into the edit field whenever the model
 * is set, changes, or the binding is invalidated. The model is observed as local field 0. setEmail
 * and change notifications set dirty bit 1, invalidateAll sets bit 2, and executeBindings consumes
 * both under mask 3. The remove button and label are exposed untouched for the hosting code.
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
import com.sysania.fridaylock.models.Email;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class EmailEditBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS;
    @NonNull
    public final CustomEditText emailEdit;
    /**
     * Bit 1 tracks the email and bit 2 a full refresh; the constructor replaces -1 with 2.
     */
    private long dirtyFlags = -1;
    @Nullable
    private Email model;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final CustomTextView labelText;
    @NonNull
    public final View removeButton;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.remove_email, 2);
        VIEWS_WITH_IDS.put(R.id.text_label, 3);
    }

    public EmailEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        // Four slots: the root and edit field come from binding tags, and the remove button and
        // label come from the id map.
        Object[] objects = mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS);
        this.emailEdit = (CustomEditText) objects[1];
        this.emailEdit.setTag(null);
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.removeButton = (View) objects[2];
        this.labelText = (CustomTextView) objects[3];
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

    /**
     * The registration and field are set before the dirty bit, so the rebind scheduled at the end
     * reads the new email.
     */
    public void setEmail(@Nullable Email email) {
        updateRegistration(0, email);
        this.model = email;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeEmail((Email) object, fieldId);
    }

    private boolean onChangeEmail(Email email, int fieldId) {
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Email email = this.model;
        String emailEmailString = null;
        // With no email set, null is written into the field on a dirty pass.
        if ((dirtyFlags & 3) != 0 && email != null) {
            emailEmailString = email.getEmail();
        }
        if ((dirtyFlags & 3) != 0) {
            // This one-way write runs on each dirty pass, so text the user typed is replaced by
            // the model's value whenever the email is set again or notifies a change.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailEdit, emailEmailString);
        }
    }
}
