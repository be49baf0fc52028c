/*
 * Binds a phone-number entry screen to one observable LoginViewModel. setViewModel and the view
 * model's change callbacks OR bits into dirtyFlags and ask for a rebind. executeBindings takes a
 * snapshot of that mask, clears it, and then updates listeners, visibilities and texts according
 * to which bits are set. The view model's isVerifying result decides whether the clear button and
 * hint show, and PhoneNumberClickListener forwards hint clicks to onBackClick.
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
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.LoginViewModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class PhoneNumberBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @Nullable
    private LoginViewModel viewModel;

    /**
     * Created on the first pass with a non-null view model and reused afterwards, with bind
     * swapping in the current view model.
     */
    private PhoneNumberClickListener phoneListener;

    /**
     * Bits: 0x1 means the view model was replaced or wholly changed, 0x2 means its fieldId 6
     * property changed, and 0x4 means a full refresh; -1 keeps every bit set until the
     * constructor's invalidateAll runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final RelativeLayout phoneRoot;
    @NonNull
    private final CustomTextView phoneHint;
    @NonNull
    public final CustomEditText countryCodeInput;
    @NonNull
    public final CustomEditText phoneInput;
    @NonNull
    public final CustomTextView phoneTitle;
    @NonNull
    public final CustomTextView phoneSubtitle;
    @NonNull
    public final ImageView countryFlag;
    @NonNull
    public final ImageView clearButton;

    static {
        // Slot 7 is filled by looking up this id rather than a binding tag, which is why
        // phoneSubtitle is the one view the constructor does not clear a tag on.
        sViewsWithIds.put(R.id.text_phone_number, 7);
    }

    public PhoneNumberBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the number of observed inputs and matches local id 0 in setViewModel.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.countryCodeInput = (CustomEditText) bindings[3];
        this.countryCodeInput.setTag(null);
        this.phoneInput = (CustomEditText) bindings[6];
        this.phoneInput.setTag(null);
        this.countryFlag = (ImageView) bindings[4];
        this.countryFlag.setTag(null);
        this.clearButton = (ImageView) bindings[2];
        this.clearButton.setTag(null);
        this.phoneRoot = (RelativeLayout) bindings[0];
        this.phoneRoot.setTag(null);
        this.phoneHint = (CustomTextView) bindings[1];
        this.phoneHint.setTag(null);
        this.phoneTitle = (CustomTextView) bindings[5];
        this.phoneTitle.setTag(null);
        this.phoneSubtitle = (CustomTextView) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x4 alone is enough, because every mask tested in executeBindings (0x5,
            // 0x7 and 0x4) includes it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /** @return true if at least one Binding has any pending changes. */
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
        // No variable id is accepted here; callers must use setViewModel.
        return false;
    }

    public void setViewModel(@Nullable LoginViewModel bindingVar) {
        updateRegistration(0, bindingVar);
        this.viewModel = bindingVar;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is registered, so any other id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((LoginViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(LoginViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        // field 6 refreshes the phone code
        else if (fieldId == 6) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot and clear happen under the lock, so changes arriving mid-pass set fresh
            // bits for another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoginViewModel viewModel = this.viewModel;

        boolean viewModelIsPhoneValid = false;
        String viewModelCallingCode = null;
        String viewModelPhoneCode = null;
        PhoneNumberClickListener viewModelOnBackClick = null;
        TextView.OnEditorActionListener viewModelOnSendClick = null;
        View.OnClickListener viewModelOnMoreCountries = null;
        int viewModelVisibleClearButton = 0;
        int viewModelVisibleSubtitle = 0;

        // Example: a fieldId 6 change sets only 0x2, so the 0x5 block is skipped and listeners and
        // visibilities stay as they were, while this 0x7 test still passes and the country name is
        // reread.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                if (viewModel != null) {
                    viewModelOnSendClick = viewModel.getEditorActionListener();
                    // When isVerifying is true the clear button becomes INVISIBLE, which keeps its
                    // layout space, and the hint becomes GONE; a null view model leaves it false,
                    // so both show.
                    viewModelIsPhoneValid = viewModel.isVerifying();
                    if (phoneListener == null) { phoneListener = new PhoneNumberClickListener(); }
                    viewModelOnBackClick = phoneListener.bind(viewModel);
                    viewModelCallingCode = viewModel.getSimCallingCode();
                    viewModelOnMoreCountries = viewModel.getCountryClickListener();
                }
                // These bits go only into the local copy and are not read by any later test in
                // this method.
                if ((dirtyFlags & 0x5L) != 0) {
                    if (viewModelIsPhoneValid) {
                        dirtyFlags = dirtyFlags | 0x10L | 0x40L;
                    }
                    else {
                        dirtyFlags = dirtyFlags | 0x8L | 0x20L;
                    }
                }
                viewModelVisibleClearButton = viewModelIsPhoneValid ? View.INVISIBLE : View.VISIBLE;
                viewModelVisibleSubtitle = viewModelIsPhoneValid ? View.GONE : View.VISIBLE;
            }
            if (viewModel != null) {
                // This read sits outside the 0x5 branch, so it refreshes for any of the three
                // bits.
                viewModelPhoneCode = viewModel.getSimCountryName();
            }
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // The same country listener serves both the code field and the flag, so tapping either
            // reaches the same handler.
            this.countryCodeInput.setOnClickListener(viewModelOnMoreCountries);
            this.phoneInput.setOnEditorActionListener(viewModelOnSendClick);
            this.countryFlag.setOnClickListener(viewModelOnMoreCountries);
            this.clearButton.setVisibility(viewModelVisibleClearButton);
            this.phoneHint.setOnClickListener(viewModelOnBackClick);
            this.phoneHint.setVisibility(viewModelVisibleSubtitle);
            TextViewBindingAdapter.setText(this.phoneTitle, viewModelCallingCode);
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // With a null view model this sets null text on countryCodeInput.
            TextViewBindingAdapter.setText(this.countryCodeInput, viewModelPhoneCode);
        }

        if ((dirtyFlags & 0x4L) != 0) {
            // The touch listener depends on no input, so it is installed only on a full refresh.
            phoneRoot.setOnTouchListener(AppUtils.createHideKeyboardOnTouch());
        }
    }
    /**
     * Attached to phoneHint and forwards clicks to onBackClick; bind returns null for a null view
     * model so that setOnClickListener clears the listener.
     */
    public static class PhoneNumberClickListener implements android.view.View.OnClickListener{
        private LoginViewModel viewModel;
        public PhoneNumberClickListener bind(LoginViewModel bindingVar) {
            this.viewModel = bindingVar;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            viewModel.onBackClick(view);
        }
    }
}
