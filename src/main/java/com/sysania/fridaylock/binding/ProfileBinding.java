/*
 * Binds a Profile and a ProfilePresenter to the profile screen. Profile fields fill the name
 * inputs, the full name, both phone texts and both email containers, and the presenter provides
 * the access point list and five click actions. Setters and change callbacks only OR bits into
 * mDirtyFlags and request a rebind; executeBindings() later takes and clears the bits under the
 * lock. Mask 5, profile bit 0 plus full-rebind bit 2, selects profile writes, and mask 6,
 * presenter bit 1 plus bit 2, selects presenter writes. An empty phone number swaps both phone
 * texts to a verify prompt and a selector colour, and five cached listener classes are rebound to
 * each new presenter.
 */
package com.sysania.fridaylock.binding;

import android.content.res.ColorStateList;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.ProfilePresenter;
import com.sysania.fridaylock.models.APModel;
import com.sysania.fridaylock.models.Email;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.views.widgets.AccessPointContainerView;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.EmailContainerView;
import com.sysania.fridaylock.views.widgets.RemovableEmailContainerView;

import java.util.ArrayList;

public class ProfileBinding extends ViewDataBinding {
    /**
     * No layouts are included, so mapBindings receives null for included layouts.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 13 to 23 of the bindings array hold views that have ids but no binding expressions;
     * the static block maps each id to its slot for mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final AccessPointContainerView accessPointsContainer;
    @NonNull
    public final LinearLayout accessPointLayout;
    @NonNull
    public final View addEmailButton;
    @NonNull
    public final ImageView addPhotoButton;
    @NonNull
    public final CustomTextView addEmailText;
    @NonNull
    public final CustomTextView addAccessPointText;
    @NonNull
    public final CustomTextView cancelText;
    @NonNull
    public final EmailContainerView emailsContainer;
    @NonNull
    public final RelativeLayout emailsWrapper;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final CustomTextView fullNameText;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final View firstNameDivider;
    @NonNull
    public final CustomEditText firstNameInput;
    @NonNull
    public final CustomEditText lastNameInput;
    @NonNull
    public final View firstLastDivider;
    @NonNull
    private final CustomTextView mboundView1;
    @NonNull
    private final CustomTextView mboundView7;
    @NonNull
    public final LinearLayout mobileInputWrapper;
    @NonNull
    public final CustomTextView phoneNumberText;
    @NonNull
    public final LinearLayout mobileTextWrapper;
    @NonNull
    public final RelativeLayout nameWrapper;
    @NonNull
    public final RemovableEmailContainerView removableEmailsContainer;
    @NonNull
    public final CustomTextView saveText;
    /**
     * Current Profile; null is allowed and blanks the name fields, phone texts and email lists on
     * the next profile pass.
     */
    @Nullable
    private Profile profile;
    /**
     * Current presenter; null detaches all click listeners and clears the access point list on the
     * next presenter pass.
     */
    @Nullable
    private ProfilePresenter presenter;
    // Bit 0: profile changed, bit 1: presenter changed, bit 2: full rebind.
    private long mDirtyFlags = -1;
    /**
     * Cached listener instances, created on the first pass that has a presenter and rebound on
     * later ones.
     */
    private FourthClickListener presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener;
    private FirstClickListener presenterEnterEditModeAndroidViewViewOnClickListener;
    private ThirdClickListener presenterOnHelpClickAndroidViewViewOnClickListener;
    private SecondClickListener presenterOnSaveClickedAndroidViewViewOnClickListener;
    private FifthClickListener presenterOnVerifyClickedAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(R.id.img_avatar, 13);
        sViewsWithIds.put(R.id.img_add_photo, 14);
        sViewsWithIds.put(R.id.name_wrapper, 15);
        sViewsWithIds.put(R.id.fist_name_divider, 16);
        sViewsWithIds.put(R.id.first_last_divider, 17);
        sViewsWithIds.put(R.id.mobile_text_wrapper, 18);
        sViewsWithIds.put(R.id.mobile_et_wrapper, 19);
        sViewsWithIds.put(R.id.emails_wrapper, 20);
        sViewsWithIds.put(R.id.add_email, 21);
        sViewsWithIds.put(R.id.text_add_email, 22);
        sViewsWithIds.put(R.id.layout_access_point, 23);
    }

    /**
     * Resolves the 24 views once; the 2 given to the superclass is the count of observed objects,
     * profile at local id 0 and presenter at local id 1.
     */
    public ProfileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        // Views taken from sViewsWithIds slots keep their tags, while views reached through
        // binding tags have them cleared right after the cast.
        this.addEmailButton = (View) bindings[21];
        this.accessPointsContainer = (AccessPointContainerView) bindings[11];
        this.accessPointsContainer.setTag(null);
        this.phoneNumberText = (CustomTextView) bindings[8];
        this.phoneNumberText.setTag(null);
        this.emailsContainer = (EmailContainerView) bindings[9];
        this.emailsContainer.setTag(null);
        this.emailsWrapper = (RelativeLayout) bindings[20];
        this.firstNameInput = (CustomEditText) bindings[5];
        this.firstNameInput.setTag(null);
        this.lastNameInput = (CustomEditText) bindings[6];
        this.lastNameInput.setTag(null);
        this.firstLastDivider = (View) bindings[17];
        this.firstNameDivider = (View) bindings[16];
        this.addPhotoButton = (ImageView) bindings[14];
        this.avatarImage = (ImageView) bindings[13];
        this.accessPointLayout = (LinearLayout) bindings[23];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (CustomTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (CustomTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mobileInputWrapper = (LinearLayout) bindings[19];
        this.mobileTextWrapper = (LinearLayout) bindings[18];
        this.nameWrapper = (RelativeLayout) bindings[15];
        this.removableEmailsContainer = (RemovableEmailContainerView) bindings[10];
        this.removableEmailsContainer.setTag(null);
        this.addEmailText = (CustomTextView) bindings[22];
        this.addAccessPointText = (CustomTextView) bindings[2];
        this.addAccessPointText.setTag(null);
        this.saveText = (CustomTextView) bindings[3];
        this.saveText.setTag(null);
        this.cancelText = (CustomTextView) bindings[12];
        this.cancelText.setTag(null);
        this.fullNameText = (CustomTextView) bindings[4];
        this.fullNameText.setTag(null);
        // Stores this binding on the root view, then fills every view once through
        // invalidateAll().
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Schedules a full pass through requestRebind(), running every write block in
     * executeBindings().
     */
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 4. Both masks 5 and 6 include bit 2, so every block
            // in executeBindings() runs.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag counts as pending, including the initial -1, until executeBindings()
        // zeroes it.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always returns false, so profile and presenter can only be assigned through setProfile
        // and setPresenter.
        return false;
    }

    /**
     * Moves change observation to the new profile under local id 0, sets bit 0 and requests a
     * rebind; views change only when executeBindings() runs.
     */
    public void setProfile(@Nullable Profile profile) {
        updateRegistration(0, profile);
        this.profile = profile;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    /**
     * Same steps with local id 1 and bit 1, so a presenter swap leaves the profile texts
     * untouched.
     */
    public void setPresenter(@Nullable ProfilePresenter presenter) {
        updateRegistration(1, presenter);
        this.presenter = presenter;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    /**
     * Dispatches an observed object's change by the local id it was registered under; true tells
     * the superclass to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onProfileChanged((Profile) object, fieldId);
            case 1:
                return onPresenterChanged((ProfilePresenter) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onProfileChanged(Profile profile, int fieldId) {
        // Only field id 0 dirties the profile; any other field id returns false and triggers
        // nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onPresenterChanged(ProfilePresenter presenter, int fieldId) {
        // Same rule for the presenter, setting bit 1 instead.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches profile values, then presenter values, then derives the phone texts, and writes
     * presenter listeners before profile texts.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags together under the lock, so a change arriving during this
        // pass queues another rebind instead of being dropped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Starts false, so a null profile or a null phone number takes the non-verify branch for
        // text and colour.
        boolean profilePhoneNumberEmpty = false;
        Profile profile = this.profile;
        ProfilePresenter presenter = this.presenter;
        // Bit 0 or bit 2 selects profile work; for example flags 2 from setPresenter give 2 & 5 =
        // 0 and skip it.
        long profileDirtyFlags = dirtyFlags & 5;
        String profileLastName;
        ColorStateList phoneNumberTextColor;
        ArrayList<Email> profileEmails;
        String profileFirstName;
        ColorStateList mobileTextColor;
        String profilePhoneNumber;
        String profileName;
        if (profileDirtyFlags != 0) {
            if (profile != null) {
                profileFirstName = profile.getFirstName();
                profileName = profile.getName();
                profilePhoneNumber = profile.getPhoneNumber();
                profileLastName = profile.getLastName();
                profileEmails = profile.getEmails();
            } else {
                // With no profile every text and list is null, and the write block still runs,
                // clearing the previous profile from the views.
                profilePhoneNumber = null;
                profileFirstName = null;
                profileName = null;
                profileEmails = null;
                profileLastName = null;
            }
            // isEmpty() is tested only on a present string; null leaves profilePhoneNumberEmpty
            // false.
            if (profilePhoneNumber != null) {
                profilePhoneNumberEmpty = profilePhoneNumber.isEmpty();
            }
            if (profileDirtyFlags != 0) {
                // Records which branch of the phone number conditionals is taken.
                dirtyFlags = profilePhoneNumberEmpty ? dirtyFlags | 0x10 | 0x40 | 0x100 | 0x400 : dirtyFlags | 8 | 0x20 | 0x80 | 0x200;
            }
            // Both phone views follow one choice: text_back_selector when the number is empty,
            // primary_text_dark otherwise, each list resolved through its own view.
            mobileTextColor = profilePhoneNumberEmpty ? getColorStateListFromResource(this.mboundView7, R.color.text_back_selector) : getColorStateListFromResource(this.mboundView7, R.color.primary_text_dark);
            phoneNumberTextColor = profilePhoneNumberEmpty ? getColorStateListFromResource(this.phoneNumberText, R.color.text_back_selector) : getColorStateListFromResource(this.phoneNumberText, R.color.primary_text_dark);
        } else {
            // These defaults are never written, since the write block tests the same mask 5.
            profilePhoneNumberEmpty = false;
            profileLastName = null;
            profilePhoneNumber = null;
            phoneNumberTextColor = null;
            profileEmails = null;
            profileFirstName = null;
            mobileTextColor = null;
            profileName = null;
        }
        // Mask 6 selects presenter work after setPresenter, a presenter notification or
        // invalidateAll(); the bits OR'd in above lie outside masks 5 and 6 and change no decision
        // here.
        long presenterDirtyFlags = dirtyFlags & 6;
        SecondClickListener presenterOnSaveClickedAndroidViewViewOnClickListener;
        FourthClickListener presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener;
        FifthClickListener presenterOnVerifyClickedAndroidViewViewOnClickListener;
        ArrayList<APModel> presenterAccessPoints;
        ThirdClickListener presenterOnHelpClickAndroidViewViewOnClickListener;
        FirstClickListener presenterEnterEditModeAndroidViewViewOnClickListener;
        // Values come from the presenter only when it is set; when the presenter bits are set but
        // the presenter is null, every listener and the access point list stay null.
        if (presenterDirtyFlags != 0 && presenter != null) {
            // Each listener is built on first use, kept in its field and rebound to the current
            // presenter; bindPresenter returns the instance because presenter is non-null here.
            if (this.presenterOnSaveClickedAndroidViewViewOnClickListener == null) {
                presenterOnSaveClickedAndroidViewViewOnClickListener = new SecondClickListener();
                this.presenterOnSaveClickedAndroidViewViewOnClickListener = presenterOnSaveClickedAndroidViewViewOnClickListener;
            } else {
                presenterOnSaveClickedAndroidViewViewOnClickListener = this.presenterOnSaveClickedAndroidViewViewOnClickListener;
            }
            presenterOnSaveClickedAndroidViewViewOnClickListener = presenterOnSaveClickedAndroidViewViewOnClickListener.bindPresenter(presenter);
            if (this.presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener == null) {
                presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener = new FourthClickListener();
                this.presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener = presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener;
            } else {
                presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener = this.presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener;
            }
            presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener = presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener.bindPresenter(presenter);
            if (this.presenterOnHelpClickAndroidViewViewOnClickListener == null) {
                presenterOnHelpClickAndroidViewViewOnClickListener = new ThirdClickListener();
                this.presenterOnHelpClickAndroidViewViewOnClickListener = presenterOnHelpClickAndroidViewViewOnClickListener;
            } else {
                presenterOnHelpClickAndroidViewViewOnClickListener = this.presenterOnHelpClickAndroidViewViewOnClickListener;
            }
            presenterOnHelpClickAndroidViewViewOnClickListener = presenterOnHelpClickAndroidViewViewOnClickListener.bindPresenter(presenter);
            if (this.presenterEnterEditModeAndroidViewViewOnClickListener == null) {
                presenterEnterEditModeAndroidViewViewOnClickListener = new FirstClickListener();
                this.presenterEnterEditModeAndroidViewViewOnClickListener = presenterEnterEditModeAndroidViewViewOnClickListener;
            } else {
                presenterEnterEditModeAndroidViewViewOnClickListener = this.presenterEnterEditModeAndroidViewViewOnClickListener;
            }
            presenterEnterEditModeAndroidViewViewOnClickListener = presenterEnterEditModeAndroidViewViewOnClickListener.bindPresenter(presenter);
            // The presenter's access point list goes to AccessPointContainerView.setAccessPoints
            // below as returned.
            presenterAccessPoints = presenter.getAccessPoints();
            if (this.presenterOnVerifyClickedAndroidViewViewOnClickListener == null) {
                presenterOnVerifyClickedAndroidViewViewOnClickListener = new FifthClickListener();
                this.presenterOnVerifyClickedAndroidViewViewOnClickListener = presenterOnVerifyClickedAndroidViewViewOnClickListener;
            } else {
                presenterOnVerifyClickedAndroidViewViewOnClickListener = this.presenterOnVerifyClickedAndroidViewViewOnClickListener;
            }
            presenterOnVerifyClickedAndroidViewViewOnClickListener = presenterOnVerifyClickedAndroidViewViewOnClickListener.bindPresenter(presenter);
        } else {
            presenterOnSaveClickedAndroidViewViewOnClickListener = null;
            presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener = null;
            presenterOnVerifyClickedAndroidViewViewOnClickListener = null;
            presenterAccessPoints = null;
            presenterOnHelpClickAndroidViewViewOnClickListener = null;
            presenterEnterEditModeAndroidViewViewOnClickListener = null;
        }
        // Same mask as profileDirtyFlags, so phone texts are derived exactly when the profile
        // block ran. Example: phone "" puts the verify_phone_u string in both views, phone "12345"
        // shows that number in both, and null shows null.
        long phoneDirtyFlags = dirtyFlags & 5;
        String phoneNumberTextValue;
        if (phoneDirtyFlags != 0) {
            if (profilePhoneNumberEmpty) {
                phoneNumberTextValue = this.phoneNumberText.getResources().getString(R.string.verify_phone_u);
            } else {
                phoneNumberTextValue = profilePhoneNumber;
            }
            // profilePhoneNumber is reused as the mboundView7 text, so after this line it holds
            // the prompt instead of the raw number when the number was empty.
            if (profilePhoneNumberEmpty) {
                profilePhoneNumber = this.mboundView7.getResources().getString(R.string.verify_phone_u);
            }
        } else {
            // These nulls are never written, because the profile write block checks the same mask.
            phoneNumberTextValue = null;
            profilePhoneNumber = null;
        }
        // Runs for any presenter bit, so a null presenter still detaches listeners and clears the
        // access point container.
        if (presenterDirtyFlags != 0) {
            AccessPointContainerView.setAccessPoints(this.accessPointsContainer, presenterAccessPoints);
            // phoneNumberText and mboundView7 share one FifthClickListener instance, so both
            // forward to onVerifyClicked of the same presenter.
            this.phoneNumberText.setOnClickListener(presenterOnVerifyClickedAndroidViewViewOnClickListener);
            // mboundView1 enters edit mode through FirstClickListener.
            this.mboundView1.setOnClickListener(presenterEnterEditModeAndroidViewViewOnClickListener);
            this.mboundView7.setOnClickListener(presenterOnVerifyClickedAndroidViewViewOnClickListener);
            // Edit mode shows only addAccessPointText ("done"/"create"), which saves; saveText shows
            // outside edit mode and closes the screen.
            this.addAccessPointText.setOnClickListener(presenterOnSaveClickedAndroidViewViewOnClickListener);
            // saveText forwards to onCloseClicked and cancelText to onHelpClicked, each through
            // its cached listener.
            this.saveText.setOnClickListener(presenterOnCloseInviteAccessPointAndroidViewViewOnClickListener);
            this.cancelText.setOnClickListener(presenterOnHelpClickAndroidViewViewOnClickListener);
        }
        // Each phone view gets its text before its colour, and both derive from the same
        // profilePhoneNumberEmpty test.
        if (phoneDirtyFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneNumberText, phoneNumberTextValue);
            this.phoneNumberText.setTextColor(phoneNumberTextColor);
            EmailContainerView.setEmails(this.emailsContainer, profileEmails);
            // Each profile pass writes the stored names into the editable inputs, replacing any
            // different text the user had typed.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameInput, profileFirstName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameInput, profileLastName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, profilePhoneNumber);
            this.mboundView7.setTextColor(mobileTextColor);
            // The removable container receives the same list instance as emailsContainer, taken
            // from the profile.
            RemovableEmailContainerView.setEmails(this.removableEmailsContainer, profileEmails);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fullNameText, profileName);
        }
    }

    /**
     * Forwards clicks on mboundView1 to enterEditMode of the bound presenter.
     */
    public static class FirstClickListener implements OnClickListener {
        private ProfilePresenter value;

        /**
         * Returns null for a null presenter so the binding installs no listener that would fail in
         * onClick.
         */
        public FirstClickListener bindPresenter(ProfilePresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            // Depends on bindPresenter having stored a non-null presenter before the listener was
            // attached.
            this.value.enterEditMode(arg0);
        }
    }

    /**
     * Forwards clicks to onSaveClicked and is installed on addAccessPointText. Same null rule as
     * FirstClickListener.
     */
    public static class SecondClickListener implements OnClickListener {
        private ProfilePresenter value;

        public SecondClickListener bindPresenter(ProfilePresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onSaveClicked(arg0);
        }
    }

    /**
     * Forwards cancelText clicks to onHelpClicked, with the same null rule as FirstClickListener.
     */
    public static class ThirdClickListener implements OnClickListener {
        private ProfilePresenter value;

        public ThirdClickListener bindPresenter(ProfilePresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onHelpClicked(arg0);
        }
    }

    /**
     * Forwards saveText clicks to onCloseClicked, with the same null rule as FirstClickListener.
     */
    public static class FourthClickListener implements OnClickListener {
        private ProfilePresenter value;

        public FourthClickListener bindPresenter(ProfilePresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onCloseClicked(arg0);
        }
    }

    /**
     * Forwards clicks from both phone views to onVerifyClicked, with the same null rule as
     * FirstClickListener.
     */
    public static class FifthClickListener implements OnClickListener {
        private ProfilePresenter value;

        public FifthClickListener bindPresenter(ProfilePresenter presenter) {
            this.value = presenter;
            if (presenter == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onVerifyClicked(arg0);
        }
    }
}
