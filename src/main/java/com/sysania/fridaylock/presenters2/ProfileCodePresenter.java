/*
 * Drives phone verification and the profile save that follows it. submitPhone sends the stored
 * phone number, and the text watcher sends each typed code shaped like letters followed by two
 * digits. A successful code clears the header token and, through requestCompletion, runs
 * saveProfile, whose result either finishes a new user or reports missing names. Every request
 * gets a one-shot property observer attached before it is sent, which hides progress and routes
 * the outcome to the view.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.Editable;
import android.text.TextWatcher;

import com.sysania.fridaylock.models.CodeModel;
import com.sysania.fridaylock.models.PhoneModel;
import com.sysania.fridaylock.models.ProfileUpdateRequest;
import com.sysania.fridaylock.presenters.MainThreadHelper;
import com.sysania.fridaylock.contracts.ProgressCallbacks;
import com.sysania.fridaylock.utils.AppUtils;

public class ProfileCodePresenter extends MainThreadHelper {

    final ProgressCallbacks view;
    final boolean isNewUser;

    private ProfileCodePresenter(boolean isNewUser, ProgressCallbacks view) {
        this.isNewUser = isNewUser;
        this.view = view;
    }

    public static ProfileCodePresenter create(boolean isNewUser, ProgressCallbacks view) {
        return new ProfileCodePresenter(isNewUser, view);
    }
    

    /**
     * Sends a fresh, unfilled ProfileUpdateRequest. Offline, progress is hidden and names are
     * reported as not missing, the same view call an existing user gets when names are present.
     */
    private void saveProfile() {
        if (AppUtils.checkNetworkAvailable()) {
            ProfileUpdateRequest request = new ProfileUpdateRequest();
            waitForProfileUpdate(request);
            getRequestSender().updateProfile(request);
        } else {
            view.hideProgress();
            view.showNamesMissing(false);
        }

    }

    private void waitForProfileUpdate(final ProfileUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                // New users go on to onProfileSaved whatever the request's outcome; for existing
                // users isEmptyNames decides what the view shows.
                if (isNewUser) {
                    view.onProfileSaved();
                } else {
                    view.showNamesMissing(request.isEmptyNames());
                }
            }
        });
    }

    public void submitPhone() {
        // Offline the call does nothing: no progress and no error are shown.
        if (AppUtils.checkNetworkAvailable()) {
            view.showProgress();
            view.clearError();
            post(() -> {
                // The number is read from settings inside the posted task, not at the moment of
                // the call.
                PhoneModel phoneModel = new PhoneModel(getSettingsStore().getPhoneNumber(), true);
                waitForPhoneResult(phoneModel);
                getRequestSender().sendPhone(phoneModel);
            });
        }
    }

    private void waitForPhoneResult(final PhoneModel phoneModel) {
        phoneModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                phoneModel.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                // Only a failing result reaches the view as an error; success just hides progress.
                if (!phoneModel.noErrors()) {
                    view.showError(phoneModel.getError());
                }
            }
        });
    }

    public TextWatcher createTextWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read here, on the thread that changes the text: the next keystroke changes s.
                String code = s.toString().trim();
                post(() -> {
                    // Matches one or more ASCII letters followed by exactly two digits over the
                    // whole trimmed text: "ab12" is sent, while "ab1", "12" and "ab123" are not.
                    // Each change that matches sends its own request.
                    if (code.matches("[A-Za-z]+\\d{2}") && AppUtils.checkNetworkAvailable()) {
                        view.showVerifying();
                        CodeModel codeModel = new CodeModel(getSettingsStore().getPhoneNumber(), code);
                        waitForCodeResult(codeModel);
                        getRequestSender().sendCode(codeModel);
                    }
                });
            }
        };
    }

    private void waitForCodeResult(final CodeModel model) {
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                model.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                // On failure the code error is shown and the user can keep typing, and the next
                // matching change sends a new request.
                if (model.getSuccess()) {
                    post(() -> {
                        // The session token is cleared, so the profile is saved after a new login.
                        getSettingsStore().setHeaderToken((String) null);
                        getRequestSender().requestCompletion(ProfileCodePresenter.this::saveProfile);
                    });
                } else {
                    view.showCodeError(model.getErrorMessage());
                }
            }
        });
    }

    abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
