/*
 * Shows an Email as a read-only row: its address goes into one text view, and a status text is
 * shown or removed according to getVerified. The email is observed as local field 0. setEmail and
 * change notifications set bit 1, invalidateAll sets bit 2, and executeBindings acts under mask 3
 * after taking and clearing the flags under the lock.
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
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class EmailLabelBinding extends ViewDataBinding {

    private static final IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS;
    @NonNull
    public final CustomTextView emailText;
    private long dirtyFlags = -1;
    @NonNull
    public final CustomTextView labelText;
    @Nullable
    private Email model;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final CustomTextView statusText;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Only the label is looked up by id; the email and status views are found by their binding
        // tags.
        VIEWS_WITH_IDS.put(R.id.text_label, 3);
    }

    public EmailLabelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        Object[] objects = mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS);
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.emailText = (CustomTextView) objects[1];
        this.emailText.setTag(null);
        this.labelText = (CustomTextView) objects[3];
        this.statusText = (CustomTextView) objects[2];
        this.statusText.setTag(null);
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
     * Passing null unregisters the previous email, and on the next pass the address is blanked and
     * the status is left visible.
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
        // Defaults to false, so without an email the status falls through to visible.
        boolean emailShowStatus = false;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Email email = this.model;
        // 0 is View.VISIBLE, and it is only replaced when a dirty bit is set.
        int statusTextVISIBILITY2 = 0;
        String emailEmailString = null;
        // Example: after setEmail with a verified address the flags are 3 and getVerified is true,
        // so the status gets 8, View.GONE; an unverified address gives 0 and the text shows.
        if ((dirtyFlags & 3) != 0) {
            if (email != null) {
                emailShowStatus = email.getVerified();
                emailEmailString = email.getEmail();
            }
            if ((dirtyFlags & 3) != 0) {
                if (emailShowStatus) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // the status label is hidden once the address is verified
            statusTextVISIBILITY2 = emailShowStatus ? 8 : 0;
        }
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailText, emailEmailString);
            // Visibility is written even if unchanged, because the flags only say that something
            // in the email may differ.
            this.statusText.setVisibility(statusTextVISIBILITY2);
        }
    }
}
