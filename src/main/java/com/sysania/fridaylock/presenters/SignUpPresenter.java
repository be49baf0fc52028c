/*
 * Runs the sign-up name form: the binding is the activity's content with this presenter as its
 * view model. The Enter key, the IME Done action and the sign-up button all go through one editor
 * listener that sends the first and second name to a NameUpdatePresenter. The sender's callbacks
 * drive a progress dialog and error dialogs, and a successful update posts openLockList, which
 * starts the lock list and finishes this activity.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.NameEntryBinding;
import com.sysania.fridaylock.contracts.AlertCallbacks;
import com.sysania.fridaylock.presenters2.NameUpdatePresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class SignUpPresenter extends MainThreadHelper {

    private final NameUpdatePresenter signUpSender;
    private final NameEntryBinding binding;

    private final ScreenHost host;

    public SignUpPresenter(ScreenHost host) {
        this.host = host;
        binding = DataBindingUtil.setContentView(host.getHostActivity(), R.layout.activity_sign_up);
        signUpSender = NameUpdatePresenter.create(new AlertCallbacks() {
            @Override
            public void showProgress() {
                ProgressDialog.showProgress(host.getHostActivity(), R.string.processing);
            }

            @Override
            public void hideProgress() {
                ProgressDialog.dismiss();
            }

            @Override
            public void onNameUpdated() {
                SignUpPresenter.this.postOnMain(SignUpPresenter.this::openLockList);
            }

            @Override
            public void showError(String error) {
                ErrorDialog.showError(host.getHostActivity(), error);
            }
        });
        binding.setViewModel(this);
    }

    public void onResume() {
    }

    public void onSignUpClick(View view) {
        // Sends the names the same way as the IME Done action; the lock list opens on success.
        getEditorActionListener().onEditorAction(null, EditorInfo.IME_ACTION_DONE, null);
    }

    public TextView.OnEditorActionListener getEditorActionListener() {
        return (textView, i, keyEvent) -> {
            // Acts on an Enter key event or the Done action, and only when checkNetworkAvailable
            // returns true, otherwise nothing is sent; a null key event, as from onSignUpClick, is
            // checked before use.
            if (((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) && AppUtils.checkNetworkAvailable()) {
                // Either name empty shows the empty-fields error instead of sending.
                if (!hasEmptyFields()) {
                    signUpSender.updateName(binding.firstNameEdit.getText().toString(), binding.secondNameEdit.getText().toString());
                } else {
                    showError(R.string.error_empty_fields);
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        };
    }

    private boolean hasEmptyFields() {
        // TextUtils.isEmpty is applied to the raw text, so a field holding only spaces counts as
        // filled.
        return TextUtils.isEmpty(binding.firstNameEdit.getText().toString()) ||
                TextUtils.isEmpty(binding.secondNameEdit.getText().toString());
    }

    private void showError(int titleResId) {
        ErrorDialog.showError(host.getHostActivity(), titleResId);
    }

    private void openLockList() {
        host.getHostActivity().startActivity(LockListActivity.createIntent(host.getHostActivity(), true));
        host.getHostActivity().finish();
    }
}
