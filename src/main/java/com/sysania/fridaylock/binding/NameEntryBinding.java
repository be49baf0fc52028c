/*
 * Binds a sign-up layout to a SignUpPresenter. The second name field gets the presenter's editor
 * action listener, the title text forwards taps to onSignUpClick, and the root gets a touch
 * listener from AppUtils. setViewModel stores the presenter and sets dirty bit 0x1, and
 * invalidateAll sets bit 0x2; both bits live in mDirtyFlags under the binding's lock. Each pass
 * snapshots and clears the flags and rewires the two listeners when either bit is set. It builds
 * the root touch listener only on bit 0x2.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.SignUpPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class NameEntryBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 5 come from view ids, and slots 0 to 2 are found through binding tags. That is
     * why only the tagged views get setTag(null) below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final CustomEditText firstNameEdit;
    @NonNull
    public final CustomEditText secondNameEdit;
    @NonNull
    public final ImageView logo;
    /**
     * Bit 0x1 is for presenter changes and bit 0x2 for a full rebind, which here also rebuilds the
     * root touch listener.
     */
    private long mDirtyFlags;
    private NameClickListener mListener;
    @Nullable
    private SignUpPresenter handler;
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final FrameLayout frame;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.iv_logo, 4);
        sViewsWithIds.put(R.id.ed_text_first_name, 5);
    }

    public NameEntryBinding(@NonNull final android.databinding.DataBindingComponent component, @NonNull final View view) {
        super(component, view, 1);
        mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(component, view, 6, NameEntryBinding.sIncludes, NameEntryBinding.sViewsWithIds);
        // firstNameEdit is found by id and gets no listener in this class. Only secondNameEdit
        // receives the editor action listener.
        this.firstNameEdit = (CustomEditText) bindings[5];
        (this.secondNameEdit = (CustomEditText) bindings[2]).setTag(null);
        this.logo = (ImageView) bindings[4];
        (this.root = (RelativeLayout) bindings[0]).setTag(null);
        (this.titleText = (CustomTextView) bindings[1]).setTag(null);
        this.frame = (FrameLayout) bindings[3];
        this.setRootTag(view);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 falls inside the listener mask 0x3 and also passes the touch-listener check,
            // so one full pass redoes every binding.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so the presenter arrives only through setViewModel.
        return false;
    }

    public void setViewModel(@Nullable final SignUpPresenter handler) {
        // Registers the presenter in slot 0 so its change notifications reach onFieldChange.
        this.updateRegistration(0, handler);
        this.handler = handler;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return localFieldId == 0 && this.onModelChange((SignUpPresenter) object, fieldId);
    }

    private boolean onModelChange(final SignUpPresenter signUpPresenter, final int fieldId) {
        // Only field id 0 sets bit 0x1. Any other id returns false and requests nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        NameClickListener mListener = null;
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            // The snapshot and clear happen under the lock, so bits set during the pass wait for
            // the next one.
            this.mDirtyFlags = 0L;
        }
        final SignUpPresenter handler = this.handler;
        // Example: setViewModel after the first pass leaves 0x1. 0x1 & 0x3 is 1, so both listeners
        // are rewired, but 0x1 & 0x2 is 0, so the root touch listener stays as it is.
        final long handlerDirty = mDirtyFlags & 0x3L;
        TextView.OnEditorActionListener onEditorActionListener = null;
        if (handlerDirty != 0L && handler != null) {
            // The editor action listener is read from the presenter only on a dirty pass. One it
            // hands out later is seen only after the next setViewModel, change notice or
            // invalidateAll.
            final TextView.OnEditorActionListener editorActionListener = handler.getEditorActionListener();
            if (this.mListener == null) {
                mListener = new NameClickListener();
                this.mListener = mListener;
            } else {
                mListener = this.mListener;
            }
            final NameClickListener withHandler = mListener.withHandler(handler);
            onEditorActionListener = editorActionListener;
            mListener = withHandler;
        }
        // With a null presenter both locals are still null, so the second name field and the title
        // lose their listeners.
        if (handlerDirty != 0L) {
            this.secondNameEdit.setOnEditorActionListener(onEditorActionListener);
            this.titleText.setOnClickListener(mListener);
        }
        if ((mDirtyFlags & 0x2L) != 0x0L) {
            // A new touch listener is built on each full rebind.
            this.root.setOnTouchListener(AppUtils.createHideKeyboardOnTouch());
        }
    }

    /**
     * Forwards title taps to onSignUpClick. withHandler returns null for a null presenter and the
     * listener itself otherwise.
     */
    public static class NameClickListener implements View.OnClickListener {
        private SignUpPresenter handler;

        public NameClickListener withHandler(final SignUpPresenter handler) {
            this.handler = handler;
            if (handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onSignUpClick(view);
        }
    }
}
