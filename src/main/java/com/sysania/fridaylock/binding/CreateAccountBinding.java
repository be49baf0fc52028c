/*
 * Binds a five-view layout to a SetupFinishedPresenter. The constructor maps the views and
 * schedules a first pass. After that, setViewModel or a field-0 change reported by the presenter
 * marks the binding dirty. executeBindings() then reads the presenter and pushes visibility, text
 * and click handlers onto the views. Three cached listener objects forward clicks from nextText,
 * createAccountText and signInText to the presenter's done, profile and wifi-setup handlers.
 * dirtyFlags is the state these paths share; every access to it holds the binding's own lock, and
 * executeBindings() takes a snapshot and zeroes it before doing any work.
 */
package com.sysania.fridaylock.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.SetupFinishedPresenter;
import com.sysania.fridaylock.views.widgets.CustomTextView;

public class CreateAccountBinding extends ViewDataBinding {
    /**
     * Stays null because the layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Maps R.id.img_lock to slot 4, so lockImage is found by id; slots 0 to 3 are located by
     * mapBindings without an entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Exposed for outside code only; executeBindings() never changes it.
     */
    @NonNull
    public final ImageView lockImage;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final CustomTextView signInText;
    @NonNull
    private final CustomTextView createAccountText;
    /**
     * When null, executeBindings() falls back to false for both flags and null for every listener,
     * which hides signInText and createAccountText and clears all three click handlers.
     */
    @Nullable
    private SetupFinishedPresenter viewModel;
    /**
     * Value 1 means a view model change and value 2 means a full rebind from invalidateAll. Only mask
     * 3 is checked before views are touched.
     */
    private long dirtyFlags;
    @NonNull
    public final CustomTextView nextText;
    /**
     * Each of these listeners is created on the first pass that has a non-null presenter and is
     * then reused, repointed at the current presenter on every pass.
     */
    private CreateAccountFirstClickListener firstListener;
    private CreateAccountSecondClickListener secondListener;
    private CreateAccountThirdClickListener thirdListener;

    public CreateAccountBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable slots; slot 0 is the one used by setViewModel and
        // onFieldChange.
        super(bindingComponent, root,  1);
        this.dirtyFlags = -1;
        // The 5 is the total view count, and each index in bindings must match the cast and field
        // it is assigned to below.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.lockImage = (ImageView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // Views located without the id map have their tag reset to null here; lockImage, found
        // through sViewsWithIds, keeps its tag.
        this.rootLayout.setTag (null);
        this.signInText = (CustomTextView) bindings[2];
        this.signInText.setTag (null);
        this.createAccountText = (CustomTextView) bindings[3];
        this.createAccountText.setTag (null);
        this.nextText = (CustomTextView) bindings[1];
        this.nextText.setTag (null);
        setRootTag(root);
        // This runs even if setViewModel is never called. The first pass therefore binds a null
        // presenter: signInText and createAccountText become GONE, and no click handlers are
        // attached.
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put (R.id.img_lock, 4);
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        // requestRebind() schedules executeBindings() instead of running it at once, so several
        // changes in a row are applied in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until executeBindings() takes its snapshot, because that is the only
            // place the bits are cleared.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always false, so a presenter can never arrive through the generic variable path;
        // setViewModel is the only way to supply one.
        return false;
    }

    /**
     * The view model is stored and flagged before requestRebind() so the pass it triggers sees the new
     * presenter.
     */
    public void setViewModel(@Nullable SetupFinishedPresenter viewModel) {
        // Moves the slot-0 observer to the new presenter, so notifications from a replaced
        // presenter no longer reach onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot; any other id is ignored and returns false.
        switch (localFieldId) {
            case 0:
                return onViewModelChange((SetupFinishedPresenter) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onViewModelChange(SetupFinishedPresenter viewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and returns true. Any other field id leaves dirtyFlags
            // untouched and returns false, so that notification causes no rebind.
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        String str = null;
        boolean wifiSkipped=false;
        CreateAccountSecondClickListener profileClickAndroidViewViewOnClickListener=null;
        boolean showProfile=false;
        long dirtyFlags;
        // Copying and zeroing under the lock means a change that arrives during the pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int lockImageViewVISIBLEVISIBLEGONE=0;
        SetupFinishedPresenter viewModel = this.viewModel;
        CreateAccountFirstClickListener viewModelOnDoneClickAndroidViewViewOnClickListener=null;
        int lockImageViewVISIBLEVISIBLEGONE1=0;
        CreateAccountThirdClickListener wifiSetupClickAndroidViewViewOnClickListener=null;

        // Either bit passes: after the constructor and one setViewModel the flags are 2 | 1 = 3,
        // and 3 & 3 = 3.
        if ((dirtyFlags &  3) !=  0) {

            // Every presenter read and every listener setup sits inside this check, so a null
            // presenter leaves all locals at their defaults.
            if (viewModel !=  null) {
                // read viewModel.wifiSkipped
                wifiSkipped = viewModel.isWifiSkipped();
                // The cached listener is reused when present. Its setViewModel returns itself
                // because the presenter is known to be non-null here.
                CreateAccountFirstClickListener viewModelOnDoneClickAndroidViewViewOnClickListener1 = this.firstListener;
                if (viewModelOnDoneClickAndroidViewViewOnClickListener1 ==  null) {
                    CreateAccountFirstClickListener viewModelOnDoneClickAndroidViewViewOnClickListener2 = new CreateAccountFirstClickListener();
                    this.firstListener = viewModelOnDoneClickAndroidViewViewOnClickListener2;
                    viewModelOnDoneClickAndroidViewViewOnClickListener1 = viewModelOnDoneClickAndroidViewViewOnClickListener2;
                }
                viewModelOnDoneClickAndroidViewViewOnClickListener =
                        viewModelOnDoneClickAndroidViewViewOnClickListener1.setViewModel(  viewModel);
                CreateAccountSecondClickListener profileClickAndroidViewViewOnClickListener1 = this.secondListener;
                if (profileClickAndroidViewViewOnClickListener1 ==  null) {
                    CreateAccountSecondClickListener profileClickAndroidViewViewOnClickListener2 = new CreateAccountSecondClickListener();
                    this.secondListener = profileClickAndroidViewViewOnClickListener2;
                    profileClickAndroidViewViewOnClickListener1 = profileClickAndroidViewViewOnClickListener2;
                }
                profileClickAndroidViewViewOnClickListener =
                        profileClickAndroidViewViewOnClickListener1.setViewModel(  viewModel);
                CreateAccountThirdClickListener wifiSetupClickAndroidViewViewOnClickListener1 = this.thirdListener;
                if (wifiSetupClickAndroidViewViewOnClickListener1 ==  null) {
                    CreateAccountThirdClickListener wifiSetupClickAndroidViewViewOnClickListener2 = new CreateAccountThirdClickListener();
                    this.thirdListener = wifiSetupClickAndroidViewViewOnClickListener2;
                    wifiSetupClickAndroidViewViewOnClickListener1 = wifiSetupClickAndroidViewViewOnClickListener2;
                }
                wifiSetupClickAndroidViewViewOnClickListener =
                        wifiSetupClickAndroidViewViewOnClickListener1.setViewModel(  viewModel);
                // read viewModel.shouldShowProfile
                showProfile = viewModel.shouldShowProfile();
            }

            if ((dirtyFlags &  3) !=  0) {
                if(wifiSkipped) {
                    dirtyFlags |= 0x80;
                } else {
                    dirtyFlags |= 0x40;
                }
            }
            if ((dirtyFlags &  3) !=  0) {
                if(showProfile) {
                    dirtyFlags |= 0x20;
                }
                else {
                    dirtyFlags |= 0x10;
                }
            }

            boolean wifiNotSkipped = !wifiSkipped;
            // Despite its name, this value goes to signInText. For example, wifiSkipped true gives
            // VISIBLE, and false, including the null-presenter case, gives GONE.
            lockImageViewVISIBLEVISIBLEGONE = wifiSkipped
                    ? View.VISIBLE
                    : View.GONE;
            // This value goes to createAccountText: VISIBLE when shouldShowProfile() returns true,
            // GONE otherwise.
            lockImageViewVISIBLEVISIBLEGONE1 = showProfile
                    ? View.VISIBLE
                    : View.GONE;
            if ((dirtyFlags &  3) !=  0) {
                if(wifiNotSkipped) {
                    dirtyFlags |= 0x08;
                }
                else {
                    dirtyFlags |= 0x04;
                }
            }
            // The text is looked up through createAccountText's resources on each pass. When wifi
            // was not skipped it gets create_account; when it was skipped it gets
            // create_account_2lines.
            str = wifiNotSkipped ? this.createAccountText.getResources().getString (R.string.create_account) :
                    this.createAccountText.getResources().getString (R.string.create_account_2lines);
        }

        // Passing null listeners here removes any handlers attached by an earlier pass, so a
        // cleared presenter stops receiving clicks.
        if ((dirtyFlags  & 3) !=  0) {

            this.signInText.setOnClickListener(wifiSetupClickAndroidViewViewOnClickListener);
            this.signInText.setVisibility(lockImageViewVISIBLEVISIBLEGONE);
            this.createAccountText.setOnClickListener(profileClickAndroidViewViewOnClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.createAccountText, str);
            this.createAccountText.setVisibility(lockImageViewVISIBLEVISIBLEGONE1);

            this.nextText.setOnClickListener(viewModelOnDoneClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * Forwards createAccountText clicks to onProfileClick. setViewModel returns null for a null
     * presenter so the caller attaches no listener, and returns this otherwise.
     */
    public static class CreateAccountSecondClickListener implements View.OnClickListener {
        private SetupFinishedPresenter viewModel;

        public CreateAccountSecondClickListener setViewModel(SetupFinishedPresenter value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onProfileClick (arg0);
        }
    }

    /**
     * Forwards nextText clicks to onDoneClick, following the same null-returning setViewModel rule
     * as the other listeners.
     */
    public static class CreateAccountFirstClickListener implements View.OnClickListener {
        private SetupFinishedPresenter viewModel;

        public CreateAccountFirstClickListener setViewModel(SetupFinishedPresenter value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onDoneClick (arg0);
        }
    }

    /**
     * Forwards signInText clicks to onWifiSetupClick on whichever presenter the last pass stored.
     */
    public static class CreateAccountThirdClickListener implements View.OnClickListener {
        private SetupFinishedPresenter viewModel;

        public CreateAccountThirdClickListener setViewModel(SetupFinishedPresenter value) {
            this.viewModel = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.onWifiSetupClick (arg0);
        }
    }
}
