/*
 * Connects an invite-code screen layout to a WelcomePresenter. The constructor finds the views and
 * schedules a first bind, setModel stores the presenter and marks it dirty, and executeBindings
 * pushes pending changes onto the views. mDirtyFlags uses bit 0x1 for a new or changed presenter
 * and bit 0x2 for a full invalidate. Each pass that sees either bit wires the two image buttons to
 * nested listeners that call the presenter. A full invalidate also installs the touch listener
 * from AppUtils.createHideKeyboardOnTouch on the root layout.
 */
package com.sysania.fridaylock.binding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.WelcomePresenter;
import com.sysania.fridaylock.utils.AppUtils;

public class InviteCodeBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slot in the array that mapBindings returns. Slots 3 to 6 are filled
     * by id lookup, while slots 0 to 2 hold the views that carry bindings.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_welcome_to, 3);
        sViewsWithIds.put(R.id.logo, 4);
        sViewsWithIds.put(R.id.text_enter_invite, 5);
        sViewsWithIds.put(R.id.ed_text_enter_code, 6);
    }
    // views
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomEditText codeInput;
    @NonNull
    public final android.widget.LinearLayout root;
    @NonNull
    public final android.widget.ImageView logo;
    @NonNull
    private final android.widget.ImageView firstImageButton;
    @NonNull
    private final android.widget.ImageView secondImageButton;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView enterInviteText;
    @NonNull
    public final com.sysania.fridaylock.views.widgets.CustomTextView welcomeText;
    // variables
    @Nullable
    private WelcomePresenter mModel;
    // listeners
    private FirstClickListener mPresenterInviteAndroidViewViewNullableWelcomePresenterOnInviteCodeAndroidViewViewWelcomePresenterOnInviteCodeAndroidViewView = null;
    /**
     * Cached listener instances. Each is created on the first pass that has a non-null presenter
     * and then reused, so later passes only retarget it through setModel.
     */
    private SecondClickListener mPresenterOpenTocAndroidViewViewNullableWelcomePresenterOnTocAndroidViewViewWelcomePresenterOnTocAndroidViewView = null;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed to super is the number of observed fields, matching the single presenter slot
     * 0. mapBindings is asked for 7 slots, indexes 0 to 6, and each slot is cast below.
     */
    public InviteCodeBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.codeInput = (com.sysania.fridaylock.views.widgets.CustomEditText) bindings[6];
        this.root = (android.widget.LinearLayout) bindings[0];
        // Views that carry bindings have their tag cleared once found; logo, welcomeText,
        // enterInviteText and codeInput come from sViewsWithIds and are only referenced.
        this.root.setTag(null);
        this.logo = (android.widget.ImageView) bindings[4];
        this.firstImageButton = (android.widget.ImageView) bindings[1];
        this.firstImageButton.setTag(null);
        this.secondImageButton = (android.widget.ImageView) bindings[2];
        this.secondImageButton.setTag(null);
        this.enterInviteText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[5];
        this.welcomeText = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
        setRootTag(root);
        // invalidateAll replaces the initial -1 in mDirtyFlags with 0x2 and requests a pass, so
        // the first pass installs the touch listener even if no presenter has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which discards a pending 0x1 bit. Nothing is lost,
                // because 0x2 alone passes the 0x3 test in executeBindings and rebinds the
                // presenter listeners.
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
        // Rejects every variable id; the presenter is supplied only through setModel.
        return false;
    }

    public void setModel(@Nullable WelcomePresenter Model) {
        // Registers the presenter as observed local field 0, so its change notifications arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((WelcomePresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(WelcomePresenter Model, int fieldId) {
        switch (fieldId) {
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
        // Copies and clears the flags under the lock, so a setModel or notification that arrives
        // during this pass sets fresh bits for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sysania.fridaylock.presenters.WelcomePresenter model = mModel;
        FirstClickListener modelInviteAndroidViewViewNullable = null;
        SecondClickListener modelOpenTocAndroidViewViewNullable = null;

        // Mask 0x3 covers both a new presenter and a full invalidate. With a null presenter both
        // locals stay null, so the buttons below get null listeners and no longer react to clicks.
        if ((dirtyFlags & 0x3L) != 0) {
            if (model != null) {
                modelInviteAndroidViewViewNullable = (mPresenterInviteAndroidViewViewNullableWelcomePresenterOnInviteCodeAndroidViewViewWelcomePresenterOnInviteCodeAndroidViewView == null) ? (mPresenterInviteAndroidViewViewNullableWelcomePresenterOnInviteCodeAndroidViewViewWelcomePresenterOnInviteCodeAndroidViewView = new FirstClickListener()) : mPresenterInviteAndroidViewViewNullableWelcomePresenterOnInviteCodeAndroidViewViewWelcomePresenterOnInviteCodeAndroidViewView;
                modelInviteAndroidViewViewNullable = modelInviteAndroidViewViewNullable.setModel(model);
                modelOpenTocAndroidViewViewNullable = (mPresenterOpenTocAndroidViewViewNullableWelcomePresenterOnTocAndroidViewViewWelcomePresenterOnTocAndroidViewView == null) ? (mPresenterOpenTocAndroidViewViewNullableWelcomePresenterOnTocAndroidViewViewWelcomePresenterOnTocAndroidViewView = new SecondClickListener()) : mPresenterOpenTocAndroidViewViewNullableWelcomePresenterOnTocAndroidViewViewWelcomePresenterOnTocAndroidViewView;
                modelOpenTocAndroidViewViewNullable = modelOpenTocAndroidViewViewNullable.setModel(model);
            }
        }

        if ((dirtyFlags & 0x2L) != 0) {
            // Only a full invalidate (0x2), such as the one from the constructor, installs this
            // listener; a setModel pass with only 0x1 leaves the existing touch listener in place.
            this.root.setOnTouchListener(AppUtils.createHideKeyboardOnTouch());
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // firstImageButton forwards to onVerifyClick and secondImageButton to
            // onLoginClick.
            this.firstImageButton.setOnClickListener(modelInviteAndroidViewViewNullable);
            this.secondImageButton.setOnClickListener(modelOpenTocAndroidViewViewNullable);
        }
    }
    /**
     * Holds the presenter given to setModel and calls its onLoginClick. setModel returns null for
     * a null presenter, so the binding never attaches an instance whose value is unset; onClick
     * itself has no null check.
     */
    public static class SecondClickListener implements android.view.View.OnClickListener{
        private WelcomePresenter value;
        public SecondClickListener setModel(WelcomePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onLoginClick(arg0);
        }
    }
    /**
     * Same shape as SecondClickListener, but it forwards clicks to onVerifyClick.
     */
    public static class FirstClickListener implements android.view.View.OnClickListener{
        private WelcomePresenter value;
        public FirstClickListener setModel(WelcomePresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onVerifyClick(arg0);
        }
    }
  /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
