/*
 * Binds the enter-code layout to a SetupCodeController, whose only bound effect is sending
 * close-button clicks to the controller's onBackClick. setCodeModel() or invalidateAll() raise
 * bits in dirtyFlags and request a rebind. executeBindings() later takes and clears those bits
 * under the object's lock and reapplies the listener when bit 0x1 (controller changed) or 0x2
 * (full refresh) is set.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.SetupCodeController;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.EnterCodeLayout;

public class EnterCodeBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // Bit set of bindings that still have to be applied.
    private long dirtyFlags = -1L;
    @Nullable
    private SetupCodeController codeModel;
    @NonNull
    private final LinearLayout editCodeLayout;
    @NonNull
    private final ImageView closeButton;
    @NonNull
    public final ImageView sampleImage;
    @NonNull
    public final EnterCodeLayout codeLayout;
    private EnterCodeClickListener clickListener;
    @NonNull
    public final CustomTextView foundText;
    @NonNull
    public final FrameLayout toolbar;

    public EnterCodeBinding(@NonNull final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        super(bindingComponent, root, 1);
        // Six views; sViewsWithIds places the toolbar, text, sample image and edit-code layout at
        // indices 2 to 5 by view id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, EnterCodeBinding.sViewsWithIds);
        sampleImage = (ImageView)bindings[4];
        codeLayout = (EnterCodeLayout)bindings[5];
        editCodeLayout = (LinearLayout) bindings[0];
        editCodeLayout.setTag(null);
        closeButton = (ImageView)bindings[1];
        closeButton.setTag(null);
        foundText = (CustomTextView)bindings[3];
        toolbar = (FrameLayout)bindings[2];
        setRootTag(root);
        // Overwrites the initial all-ones dirtyFlags with 0x2 and requests the first binding pass.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Full-refresh bit; executeBindings() tests it through the 0x3 mask together with the
            // controller bit.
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
        // Always rejects id-based assignment; the controller is set only through setCodeModel().
        return false;
    }

    public void setCodeModel(@Nullable final SetupCodeController codeModel) {
        // Slot 0 links the controller's change notifications to onFieldChange(), and replacing the
        // controller moves that observation to the new one.
        updateRegistration(0, codeModel);
        this.codeModel = codeModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeCodeModel((SetupCodeController)object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeCodeModel(final SetupCodeController codeModel, final int fieldId) {
        // Only a whole-object change (field id 0) marks the binding dirty; a false return tells
        // the caller nothing needs rebinding.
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
        EnterCodeClickListener onClickHolder = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Cleared before the views are touched, so hasPendingBindings() reports false during
            // the pass unless a new change arrives.
            this.dirtyFlags = 0L;
        }
        final SetupCodeController codeModel = this.codeModel;
        // With a null controller onClickHolder stays null, and the later call clears the close
        // button's listener.
        if ((dirtyFlags & 0x3L) != 0x0L && codeModel != null) {
            if (this.clickListener == null) {
                this.clickListener = new EnterCodeClickListener();
            }
            // bind() returns the same holder for a non-null controller, so one listener object
            // serves every pass.
            onClickHolder = this.clickListener.bind(codeModel);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.closeButton.setOnClickListener(onClickHolder);
        }
    }

    static {
        (sViewsWithIds = new SparseIntArray()).put(R.id.toolbar, 2);
        EnterCodeBinding.sViewsWithIds.put(R.id.text_found, 3);
        EnterCodeBinding.sViewsWithIds.put(R.id.img_code_sample, 4);
        EnterCodeBinding.sViewsWithIds.put(R.id.layout_edit_code, 5);
    }

    public static class EnterCodeClickListener implements View.OnClickListener
    {
        private SetupCodeController presenter;

        public EnterCodeClickListener bind(SetupCodeController value) {
            this.presenter = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Forwards the tapped view to the controller set by the last bind().
            this.presenter.onBackClick(arg0);
        }
    }
}
