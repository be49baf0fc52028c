/*
 * Sends the phone number typed in the view when the keyboard's done action or the Enter key is
 * used. The number goes out as a PhoneModel through the request sender, and the view is shown the
 * outcome when that model reports back.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sysania.fridaylock.models.PhoneModel;
import com.sysania.fridaylock.contracts.TextCallbacks;
import com.sysania.fridaylock.utils.AppUtils;

public class PhoneEntryPresenter extends BasePresenter {

    private final TextCallbacks view;

    private PhoneEntryPresenter(TextCallbacks view) {
        this.view = view;
    }

    public static PhoneEntryPresenter create(TextCallbacks view) {
        return new PhoneEntryPresenter(view);
    }

    public TextView.OnEditorActionListener createEditorListener() {
        return (v, actionId, event) -> {
            // When the network check fails, nothing is sent and nothing is shown.
            if (isSubmitAction(event, actionId)) {
                String text = view.getPhoneText();
                if (AppUtils.checkNetworkAvailable()) {
                    // The text is read before posting, so the value at the moment of the key
                    // action is the one sent.
                    post(() -> {
                        PhoneModel model = new PhoneModel(text, true);
                        observePhoneModel(model);
                        view.showLoading();
                        getRequestSender().sendPhone(model);
                    });
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        };
    }

    private boolean isSubmitAction(KeyEvent event, int actionId) {
        // Enter is detected from the key event when one is given; the done action counts even when
        // the event is null.
        return (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE;
    }

    private void observePhoneModel(PhoneModel model) {
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // A failure with an empty error message only hides the loading indicator.
                model.removeOnPropertyChangedCallback(this);
                view.hideLoading();
                if (model.getSuccess()) {
                    view.onPhoneAccepted();
                } else if (!TextUtils.isEmpty(model.getError())) {
                    view.showError(model.getError());
                }
            }
        });
    }
}
