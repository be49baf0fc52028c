/*
 * Drives the screen for editing a lock's place name and lock name. The constructor inflates the
 * layout, binds itself and the lock, sets up the blank-field underline and focuses the field named
 * by the intent's "FOCUS_ON" extra. A save click compares both inputs with the lock, requires both
 * to be non-blank, checks the network and passes the new names to a PlacesUpdatePresenter. Its
 * callbacks come back here: onPlaceUpdated writes the names into the lock and sets the activity
 * result, hideProgress dismisses the dialog, and onPlacesRefreshed finishes the activity.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockEditBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.DialogCallbacks;
import com.sysania.fridaylock.presenters2.PlacesUpdatePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.CustomEditText;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class LockNameViewModel extends MainThreadHelper {
    private final ScreenHost screen;
    private final LockEditBinding binding;
    private final Lock lock;
    private final PlacesUpdatePresenter presenter;

    public LockNameViewModel(ScreenHost screen, Lock lock) {
        this.screen = screen;
        this.lock = lock;

        // setContentView replaces the host activity's content and yields the generated binding, so
        // every binding field used below exists only after this line.
        binding = DataBindingUtil.setContentView(screen.getHostActivity(), R.layout.activity_lock_name_settings);
        presenter = PlacesUpdatePresenter.create(new DialogCallbacks() {
            @Override
            public void onPlacesRefreshed() {
                // Closing after a successful save goes through postOnMain.
                postOnMain(() -> closeScreen());
            }

            @Override
            public void hideProgress() {
                hideProgressFor(LockNameViewModel.this);
            }

            @Override
            public void onPlaceUpdated(String placeName, String lockName) {
                // Only records the result for the caller. Closing happens separately, in onPlacesRefreshed.
                returnUpdatedLock(placeName, lockName);
            }

            @Override
            public void showError(String message) {
                ErrorDialog.showError(screen.getHostActivity(), message);
            }
        });
        // The layout's click handlers reach onSaveClicked and onCancelClicked through this bound
        // presenter variable.
        binding.setPresenter(this);
        binding.setLock(lock);

        setupFocusListeners();
        focusRequestedField();
    }

    private void focusRequestedField() {
        // Without the extra, or with any value other than the two checked below, no field is
        // focused.
        if (screen.getHostActivity().getIntent().hasExtra("FOCUS_ON")) {
            String focusOn = screen.getHostActivity().getIntent().getStringExtra("FOCUS_ON");
            if ("FOCUS_LOCK_NAME".equals(focusOn)) {
                focusField(binding.nameInput);
            } else if ("FOCUS_PLACE_NAME".equals(focusOn)) {
                focusField(binding.placeNameInput);
            }
        }
    }

    private void focusField(CustomEditText editText) {
        if (editText != null) {
            // The focus, cursor and keyboard steps run 60 ms later on the view's queue, after the
            // constructor has returned. The cursor goes to the end of the text, so for "Front
            // door" it lands at position 10.
            editText.postDelayed(() -> {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                AppUtils.showKeyboard(editText);
            }, 60);
        }
    }

    private void setupFocusListeners() {
        // One listener serves both inputs. Gaining focus clears any red underline, and losing
        // focus with only whitespace left (for example "  ", which trims to empty) adds it. The
        // check reads v.hasFocus() rather than the hasFocus argument.
        View.OnFocusChangeListener listener = (v, hasFocus) -> {
            if (v.hasFocus()) {
                v.setBackground(null);
            } else if (TextUtils.isEmpty(((CustomEditText)v).getText().toString().trim())) {
                v.setBackground(v.getResources().getDrawable(R.drawable.red_underline));
            }
        };
        binding.placeNameInput.setOnFocusChangeListener(listener);
        binding.nameInput.setOnFocusChangeListener(listener);
    }

    /**
     * With no edits the screen just closes and no request is sent. Without network nothing is sent
     * and the screen stays open. Progress is shown before the request and hidden again in
     * hideProgress.
     */
    private void saveChanges() {
        if (hasChanges()) {
            if (validateFields()) {
                if (AppUtils.checkNetworkAvailable()) {
                    showUpdatingProgress();
                    // The presenter gets the lock and the raw field text, place name first and
                    // lock name second; the keyboard is hidden only once the request has been
                    // sent.
                    presenter.updatePlace(lock, getPlaceNameText(), getLockNameText());
                    AppUtils.hideKeyboard(screen.getHostActivity());
                }
            } else {
                showErrorMessage(R.string.error_empty_fields);
            }
        } else {
            closeScreen();
        }
    }

    public void onSaveClicked(View view) {
        saveChanges();
    }

    public void onCancelClicked(View view) {
        closeScreen();
    }

    private void closeScreen() {
        if (screen.getHostActivity() != null) {
            screen.getHostActivity().finish();
        }
    }

    /**
     * Mutates the shared lock and returns it under "extraLock" with RESULT_OK.
     * LockSettingsViewModel.onActivityResult reads that extra for request code 1001.
     */
    private void returnUpdatedLock(String placeName, String lockName) {
        lock.setPlaceName(placeName);
        lock.setName(lockName);
        Intent result = new Intent();
        result.putExtra("extraLock", lock);
        screen.getHostActivity().setResult(Activity.RESULT_OK, result);
    }

    private boolean validateFields() {
        // The && short-circuits, so when the place name is blank the lock name is neither checked
        // nor underlined.
        boolean valid = isFieldFilled(binding.placeNameInput) && isFieldFilled(binding.nameInput);
        if (!valid) {
            showErrorMessage(R.string.error_empty_fields);
        }
        return valid;
    }

    private boolean isFieldFilled(CustomEditText editText) {
        boolean result = !TextUtils.isEmpty(editText.getText().toString().trim());
        if (!result) {
            editText.setBackground(editText.getResources().getDrawable(R.drawable.red_underline));
        }
        return result;
    }

    private void showErrorMessage(int res) {
        // A null host activity or a zero resource id skips the dialog without notice.
        if (screen.getHostActivity() != null && res != 0) {
            ErrorDialog.showError(screen.getHostActivity(), res);
        }
    }

    private boolean hasChanges() {
        // Compares untrimmed text, so adding only a trailing space counts as a change. Validation,
        // by contrast, trims.
        return !getLockNameText().equals(lock.getName())
            || !getPlaceNameText().equals(lock.getPlaceName());
    }

    private String getLockNameText() {
        return binding.nameInput.getText().toString();
    }

    private String getPlaceNameText() {
        return binding.placeNameInput.getText().toString();
    }

    private void showUpdatingProgress() {
        ProgressDialog.showProgress(screen.getHostActivity(), R.string.updating_lock);
    }

    private void hideProgress() {
        ProgressDialog.dismiss();
    }

    /**
     * Static entry point used by the anonymous DialogCallbacks in the constructor to reach the
     * private hideProgress.
     */
    static void hideProgressFor(LockNameViewModel viewModel) {
        viewModel.hideProgress();
    }
}
