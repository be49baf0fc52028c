/*
 * Drives the profile screen. It binds activity_profile to a Profile read from the settings store,
 * switches between a read-only layout and an edit mode, and sends edits to a PlacesPresenter
 * through restoreProfile. The PlacesPresenter reports back through the PairingCallbacks built
 * here. The profile object stays the same for the binding's lifetime and is refreshed in place by
 * syncProfile, which runs on resume, on PROFILE_BROADCAST and on profile updates. The host must
 * forward onResumed, onActivityResult and releaseReceiver for phone verification, photo cropping
 * and receiver cleanup to work.
 */
package com.sysania.fridaylock.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.ProfileBinding;
import com.sysania.fridaylock.models.APModel;
import com.sysania.fridaylock.models.Email;
import com.sysania.fridaylock.models.PlacesResponse;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.models.RestoreModel;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.contracts.PairingCallbacks;
import com.sysania.fridaylock.presenters2.PlacesPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.LogoutHelper;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.PhotoPicker;
import com.sysania.fridaylock.utils.ToastUtils;
import com.sysania.fridaylock.views.activities.LoginActivity;
import com.sysania.fridaylock.views.widgets.AccessPointContainerView;
import com.sysania.fridaylock.views.widgets.AvatarGenerator;
import com.sysania.fridaylock.views.widgets.CircleCropTransformation;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressAvatarTransformation;
import com.sysania.fridaylock.views.widgets.ProgressDialog;
import com.sysania.fridaylock.views.widgets.RemovableEmailContainerView;
import com.github.euzee.permission.d;
import com.github.euzee.permission.e;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfilePresenter extends MainThreadHelper {

  private static final String logTag = "db";

  private final ScreenHost host;
  private final ProfileBinding binding;
  private final PlacesPresenter controller;

  /**
   * Created once in the constructor and reused for camera capture, gallery picks, the default
   * avatar and unhandled activity results.
   */
  private PhotoPicker photoHelper;
  /**
   * The same instance stays bound to the layout; syncProfile copies new data into it instead of
   * replacing it.
   */
  private Profile profile;
  /**
   * Built on first use by getPhotoOptionsDialog and reused afterwards.
   */
  private MaterialDialog photoDialog;
  /**
   * Set when the verification screen returns RESULT_OK; the next onResumed then restores the draft
   * instead of a plain sync.
   */
  private boolean verifyPending = false;

  public ProfilePresenter(ScreenHost host) {
    this.host = host;
    this.binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_profile);
    // The controller must exist before the profile is read, because the posted block,
    // bindListeners and enterEditMode all read from it.
    controller = PlacesPresenter.create(createCallbacks());
    profile = getSettingsStore().getProfile();
    photoHelper = new PhotoPicker(host.getHostActivity());
    // Loading places, the access-point click handler and the binding's profile and presenter
    // variables are set inside this posted block; the statements after it do not wait for them.
    post(() -> {
      controller.loadPlaces();
      // Each access-point view carries its APModel as its tag, and a click unlocks that model.
      binding.accessPointsContainer.setClickListener(view -> controller.unlock((APModel) view.getTag()));
      binding.setProfile(profile);
      binding.setPresenter(this);

    });
    bindListeners();
    controller.clearProfile();
    // An unverified profile opens straight into edit mode. enterEditMode ignores its View
    // argument, so passing null is fine.
    if (!profile.getVerified())
      enterEditMode(null);
    // The receiver is registered last and stays registered until the host calls releaseReceiver.
    registerProfileReceiver();
  }

  /**
   * Builds the callbacks the PlacesPresenter reports through. Places and profile changes are
   * applied via postOnMain; progress and errors call the dialogs directly.
   */
  private PairingCallbacks createCallbacks() {
    return new PairingCallbacks() {
      @Override
      public void showProgress() {
        showProcessing();
      }

      @Override
      public void hideProgress() {
        hideProcessing();
      }

      @Override
      public void onPlacesUpdated() {
        postOnMain(() -> AccessPointContainerView.setAccessPoints(binding.accessPointsContainer, controller.getPlaces()));
      }

      @Override
      public void onProfileUpdated() {
        postOnMain(() -> syncProfile());
      }

      @Override
      public void onProfileRestored() {
        // A successful restoreProfile ends here, returning the screen to read-only mode.
        postOnMain(() -> exitEditMode());
      }

      @Override
      public void showError(String message) {
        ErrorDialog.showError(host.getHostActivity(), message);
      }
    };
  }

  /**
   * Listens for PROFILE_BROADCAST and re-reads the stored profile. The action check repeats the
   * filter used at registration.
   */
  private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("PROFILE_BROADCAST".equals(intent.getAction())) {
        Logger.logInfo(logTag, intent.getAction());
        syncProfile();
      }
    }
  };

  public void releaseReceiver() {
    unregisterProfileReceiver();
  }

  private void registerProfileReceiver() {
    host.getHostContext().registerReceiver(profileReceiver, new IntentFilter("PROFILE_BROADCAST"));
  }

  /**
   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
   * Catching it lets releaseReceiver be called more than once.
   */
  private void unregisterProfileReceiver() {
    try {
      host.getHostContext().unregisterReceiver(profileReceiver);
    } catch (Exception e) {
      // do nothing
    }
  }

  /**
   * After a verification round trip, the typed draft is put back. Otherwise the screen only picks
   * up stored changes.
   */
  public void onResumed() {
    if (verifyPending)
      restoreDraft();
    else
      syncProfile();
  }

  /**
   * Swaps the read-only views for input views. On an unverified profile the access-point section
   * is hidden and the button reads "create" but stays disabled until verification.
   */
  public void enterEditMode(View v) {
    binding.accessPointsContainer.setEditMode(true);
    binding.addAccessPointText.setText(profile.getVerified() ? R.string.done : R.string.create);
    binding.addAccessPointText.setEnabled(profile.getVerified());
    binding.accessPointLayout.setVisibility(profile.getVerified() ? View.VISIBLE : View.GONE);
    refreshAccessPoints();
    loadAvatar();
    setGroupVisibility(View.GONE, binding.saveText, binding.fullNameText, binding.mobileTextWrapper, binding
        .emailsContainer, binding.avatarImage, binding.cancelText);
    setGroupVisibility(View.VISIBLE, binding.addAccessPointText, binding.nameWrapper, binding.mobileInputWrapper,
        binding.emailsWrapper, binding.addPhotoButton);
  }

  /**
   * Only starts verification when no phone number is stored. Request code 111 is matched again in
   * onActivityResult.
   */
  public void onVerifyClicked(View v) {
    if (TextUtils.isEmpty(profile.getPhoneNumber())) {
      Intent intent = LoginActivity.createIntent(host.getHostContext(), false);
      intent.putExtra("isVerify", true);
      host.getHostActivity().startActivityForResult(intent, 111);
    }
  }

  public void onCloseClicked(View v) {
    if (host.getHostActivity() != null)
      host.getHostActivity().finish();
  }

  /**
   * invalidateAll forces every binding expression to re-evaluate, even when the profile instance
   * is unchanged.
   */
  private void refreshAccessPoints() {
    AccessPointContainerView.setAccessPoints(binding.accessPointsContainer, controller.getPlaces());
    binding.setProfile(profile);
    binding.invalidateAll();
  }

  /**
   * Null entries are skipped, so views missing from a layout variant do no harm.
   */
  private void setGroupVisibility(int visibility, View... buttons) {
    for (View btn : buttons) {
      if (btn != null)
        btn.setVisibility(visibility);
    }
  }

  private boolean validateFields() {
    // the last name is only checked when the first name is filled in
    boolean valid = checkNotEmpty(binding.firstNameInput) && checkNotEmpty(binding.lastNameInput);
    // init() is called even when the names already failed, so the email rows are always checked
    // and return their own validity.
    boolean emailsValid = binding.removableEmailsContainer.init();

    // The message names the failing part. If both names and emails fail, the generic
    // check_all_fields message is shown instead of two dialogs.
    if (!valid && !emailsValid) {
      showMessage(R.string.check_all_fields);
    } else if (!valid) {
      showMessage(R.string.empty_name);
    } else if (!emailsValid) {
      showMessage(R.string.incorrect_email);
    }
    return valid && emailsValid;
  }

  private boolean checkNotEmpty(CustomEditText text) {
    // Whitespace-only input counts as empty. The red underline stays until onFocusGained clears
    // the background.
    boolean empty = TextUtils.isEmpty(text.getText().toString().trim());
    if (empty) {
      text.setBackground(getDrawable(R.drawable.red_underline));
    }
    return !empty;
  }

  private void showMessage(int resId) {
    // A missing activity or a zero resource id shows nothing.
    if (host.getHostActivity() == null || resId == 0)
      return;
    ErrorDialog.showError(host.getHostActivity(), resId);
  }

  /**
   * On success the controller reports back through onProfileRestored, which leaves edit mode.
   * Invalid input keeps the screen in edit mode with the error shown.
   */
  public void onSaveClicked(View v) {
    if (validateFields()) {
      controller.restoreProfile(buildRestoreModel(binding));
    }
  }

  /**
   * Exact inverse of enterEditMode's view swap. It also refreshes the access-point list and hides
   * the keyboard.
   */
  private void exitEditMode() {
    binding.accessPointsContainer.setEditMode(false);
    AccessPointContainerView.setAccessPoints(binding.accessPointsContainer, controller.getPlaces());
    AppUtils.hideKeyboard(host.getHostActivity());
    setGroupVisibility(View.VISIBLE, binding.saveText, binding.fullNameText, binding.mobileTextWrapper, binding
        .emailsContainer, binding.avatarImage, binding.cancelText);
    setGroupVisibility(View.GONE, binding.addAccessPointText, binding.nameWrapper, binding.mobileInputWrapper, binding
        .emailsWrapper, binding.addPhotoButton);
  }

  /**
   * Copies into the existing profile object so the binding keeps the same reference. The photo is
   * reloaded only when the stored profile differs, for example after a new photo URL arrives.
   */
  private void syncProfile() {
    Profile fresh = getSettingsStore().getProfile();
    if (!profile.equals(fresh)) {
      profile.copy(fresh);
      loadPhoto();
    }
  }

  private void bindListeners() {
    View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
      if (v.hasFocus())
        onFocusGained((CustomEditText) v);
      else
        onFocusLost((CustomEditText) v);
    };

    // Treats a tap on the right compound drawable, the clear icon added by onFocusGained, as
    // "clear this field" and consumes the event. Other touches fall through to normal editing.
    View.OnTouchListener touchListener = (v, event) -> {
      CustomEditText editText = (CustomEditText) v;
      // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable.
      final int DRAWABLE_RIGHT = 2;
      if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (event.getX() >= (v.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
            editText.setText("");
            return true;
          }
        }
      }
      return false;
    };

    View.OnClickListener addEmailListener = v -> binding.removableEmailsContainer.addEmail(new Email());

    // The clicked view sits inside an email row. That row and the view right after it in the
    // container are removed together.
    binding.removableEmailsContainer.setClickListener(view -> {
      View v = (View) view.getParent();
      // The view at index + 1 is removed first, so index still points at the row for the second
      // removal.
      int index = ((ViewGroup) v.getParent()).indexOfChild(v);
      ((ViewGroup) v.getParent()).removeViewAt(index + 1);
      ((ViewGroup) v.getParent()).removeViewAt(index);
    });

    binding.addEmailButton.setOnClickListener(addEmailListener);
    binding.addEmailText.setOnClickListener(addEmailListener);

    // Both images load immediately, before the posted binding setup runs.
    loadPhoto();
    loadAvatar();

    binding.addPhotoButton.setOnClickListener(v -> openPhotoPicker());
    binding.firstNameInput.setOnFocusChangeListener(focusChangeListener);
    binding.firstNameInput.setOnTouchListener(touchListener);
    binding.lastNameInput.setOnFocusChangeListener(focusChangeListener);
    binding.lastNameInput.setOnTouchListener(touchListener);
  }

  /**
   * Hides the clear icon and marks the field red if it was left blank.
   */
  private void onFocusLost(CustomEditText e) {
    e.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    boolean empty = TextUtils.isEmpty(e.getText().toString().trim());
    if (empty) {
      e.setBackground(getDrawable(R.drawable.red_underline));
    }
  }

  private void onFocusGained(CustomEditText e) {
    e.setBackground(null);
    e.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_cancel_grey), null);
  }

  private void openPhotoPicker() {
    com.github.euzee.permission.f.a(host.getHostContext(),
        new com.github.euzee.permission.a_2()
            .a((d) () -> new MaterialDialog.Builder(host.getHostContext())
                .title(R.string.camera_permission)
                .content(R.string.camera_explanation)
                .positiveText(android.R.string.ok)
                .build()
                .show())
            .a((e) this::showPhotoOptions)
            .a(),
        new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE});
  }

  /**
   * The initials placeholder is generated once and cached on the profile. Glide shows it while the
   * photo loads and also when the photo URL is missing or fails.
   */
  private void loadPhoto() {
    if (profile.getPlaceholder() == null) {
      Bitmap avatar = new ProgressAvatarTransformation(host.getHostContext(), true, 1.0F)
          .cropCircle(AvatarGenerator.createAvatar(host.getHostContext(), profile.getCapitals(), 1.0F));
      profile.setPlaceholder(new BitmapDrawable(host.getHostContext().getResources(), avatar));
    }
    GlideHelper.withFragment(host.getHostContext())
        .load(profile.getPhoto())
        .transform(new ProgressAvatarTransformation(host.getHostContext(), true, 1.0F))
        .placeholder(profile.getPlaceholder())
        .error(profile.getPlaceholder())
        .into(binding.avatarImage);
  }

  private void showPhotoOptions() {
    getPhotoOptionsDialog().show();
  }

  /**
   * Item 0 captures from the camera; any other index picks from the gallery.
   */
  private MaterialDialog getPhotoOptionsDialog() {
    if (photoDialog == null) {
      photoDialog = new MaterialDialog.Builder(host.getHostContext())
          .items(R.array.items)
          .itemsGravity(GravityEnum.CENTER)
          .itemsCallback((dialog, itemView, which, text) -> {
            if (which == 0) {
              photoHelper.captureFromCamera();
            } else {
              photoHelper.pickFromGallery();
            }
          }).build();
    }
    return photoDialog;
  }

  /**
   * Clearing both tags discards any cropped photo, so buildRestoreModel will report no new photo
   * until a new crop arrives.
   */
  private void loadAvatar() {
    binding.addPhotoButton.setTag(null);
    binding.addPhotoButton.setTag(R.string.placeholder, null);
    // Without a stored photo URL, PhotoPicker's default avatar bitmap is circle-cropped and set on
    // the main thread.
    if (!TextUtils.isEmpty(profile.getPhoto())) {
      GlideHelper.withFragment(host.getHostContext())
          .load(profile.getPhoto())
          .transform(new CircleCropTransformation(host.getHostContext()))
          .placeholder(photoHelper.getAvatarDrawable())
          .error(photoHelper.getAvatarDrawable())
          .into(binding.addPhotoButton);
    } else {
      postOnMain(() -> binding.addPhotoButton.setImageBitmap(new CircleCropTransformation(host.getHostContext())
          .cropCircle(photoHelper.getAvatarBitmap())));
    }
  }

  private void showProcessing() {
    ProgressDialog.showProgress(host.getHostActivity(), R.string.processing);
  }

  private void hideProcessing() {
    ProgressDialog.dismiss();
  }

  public ArrayList<APModel> getAccessPoints() {
    return controller.getPlaces();
  }

  /**
   * A GONE save text means the screen is in edit mode. Only a verified profile may leave it this
   * way; true tells the caller the exit was handled.
   */
  public boolean tryExitEditMode() {
    if (binding.saveText.getVisibility() == View.GONE && profile.getVerified()) {
      exitEditMode();
      return true;
    }
    return false;
  }

  /**
   * Nothing happens unless the result is RESULT_OK or UCrop.RESULT_ERROR. Crop results set the new
   * photo, the verification request schedules a place reload, and all other requests go to
   * PhotoPicker.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == UCrop.REQUEST_CROP) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
          try {
            setPhotoBitmap(MediaStore.Images.Media.getBitmap(host.getHostActivity().getContentResolver(), resultUri));
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      } else if (requestCode == 111) {
        // The draft itself is restored later, in onResumed, once the activity is visible again.
        verifyPending = true;
        post(() -> {
          getRequestSender().requestPlaces(new PlacesResponse(), false);
          // Flags places as changed in the settings store after requesting them with the shared
          // PlacesResponse.
          getSettingsStore().setPlacesChanged(true);
        });
      } else {
        photoHelper.onActivityResult(requestCode, resultCode, data);
      }
    } else if (resultCode == UCrop.RESULT_ERROR) {
      // The crop error is shown as a toast with the exception message; a null error shows nothing.
      final Throwable cropError = UCrop.getError(data);
      if (cropError != null) {
        ToastUtils.showToastText(host.getHostContext(), cropError.getMessage());
      }
    }
  }

  /**
   * Restores what the user typed before verification after syncProfile has reloaded the stored
   * profile.
   */
  private void restoreDraft() {
    verifyPending = false;
    // The draft must be read before syncProfile, which can change the bound profile and its
    // displayed fields.
    RestoreModel model = buildRestoreModel(binding);
    syncProfile();
    // The 100 ms delay lets the synced profile settle before its emails are matched. The widgets
    // themselves are updated via postOnMain.
    postDelayed(() -> {
      ArrayList<Email> emails = resolveEmails(model.getEmails());
      postOnMain(() -> {
        RemovableEmailContainerView.setEmails(binding.removableEmailsContainer, emails);
        applyRestoreModel(model);
        binding.addAccessPointText.setEnabled(profile.getVerified());
      });
    }, 100L);
  }

  private void applyRestoreModel(RestoreModel model) {
    binding.firstNameInput.setText(model.getFirstName());
    binding.lastNameInput.setText(model.getLastName());
    if (model.getPhotoBitmap() != null)
      setPhotoBitmap(model.getPhotoBitmap());
  }

  /**
   * Maps each typed address to the matching Email from the stored profile, keeping its server
   * state. Unknown addresses become new unverified emails. For example, typed [a@x, b@x] with
   * stored [a@x] gives [stored a@x, new Email(b@x, false)]. Duplicate addresses give duplicate
   * entries.
   */
  private ArrayList<Email> resolveEmails(List<String> entered) {
    ArrayList<Email> result = new ArrayList<>();
    for (String email : entered) {
      Email found = null;
      for (Email serverEmail : profile.getEmails()) {
        // Matching is exact and case-sensitive String.equals, with no trimming.
        if (serverEmail.getEmail().equals(email)) {
          found = serverEmail;
          break;
        }
      }
      if (found != null)
        result.add(found);
      else
        result.add(new Email(email, false));
    }
    return result;
  }

  /**
   * The Base64 JPEG stored in the placeholder tag marks a new, unsaved photo; buildRestoreModel
   * reads it back.
   */
  private void setPhotoBitmap(final Bitmap resultUri) {
    postOnMain(() -> {
      binding.addPhotoButton.setTag(R.string.placeholder, PhotoPicker.encodeJpegBase64(resultUri));
      binding.addPhotoButton.setImageBitmap(new CircleCropTransformation(host.getHostContext()).cropCircle(resultUri));
    });
  }

  public void onHelpClicked(View view) {
    LogoutHelper.confirmLogout(host.getHostActivity());
  }

  /**
   * Snapshots the edit form into a RestoreModel with trimmed names and the email rows' addresses.
   */
  private RestoreModel buildRestoreModel(ProfileBinding b) {
    RestoreModel m = new RestoreModel();
    m.setFirstName(b.firstNameInput.getText().toString().trim());
    m.setLastName(b.lastNameInput.getText().toString().trim());
    m.setEmails(b.removableEmailsContainer.getEmails());
    m.setPhotoTag((String) b.addPhotoButton.getTag(R.string.placeholder));
    // The bitmap is read only when a new photo tag exists. setPhotoBitmap then set a plain bitmap,
    // which is why the drawable can be cast to BitmapDrawable.
    if (!TextUtils.isEmpty(m.getPhotoTag()))
      m.setPhotoBitmap(((BitmapDrawable) b.addPhotoButton.getDrawable()).getBitmap());
    return m;
  }
}
