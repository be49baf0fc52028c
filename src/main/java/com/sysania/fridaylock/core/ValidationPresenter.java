/*
 * Sends each validation step (invitation code, phone number, login code) to the API as the model's
 * JSON, then writes the result into storage and marks the model successful. If the request fails,
 * the server message is set on the model instead. All three calls share ValidationResultCallback,
 * which holds the model for the error path, so each anonymous subclass only supplies onResponse.
 * The API client and storage come lazily from BaseController.
 */
package com.sysania.fridaylock.core;

import com.sysania.fridaylock.core.base.BaseController;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.core.callbacks.ValidationCallback;
import com.sysania.fridaylock.models.BaseModel;
import com.sysania.fridaylock.models.InvitationValidationResponse;
import com.sysania.fridaylock.models.PhoneModel;
import com.sysania.fridaylock.models.UnconfirmedPerson;
import com.sysania.fridaylock.models.ValidationModel;
import com.sysania.fridaylock.models.ValidationResponse;

class ValidationPresenter extends BaseController implements ValidationCallback {
    @Override
    public void validateInvitation(ValidationModel model) {
        getApi().validateInvitationCode(model.toJson(), new ValidationResultCallback<InvitationValidationResponse>(model) {
            @Override
            public void onResponse(InvitationValidationResponse response) {
                // The unconfirmed person and the codes are both stored before setSuccess, so
                // anything reacting to success already finds storage filled.
                UnconfirmedPerson person = UnconfirmedPerson.fromResponse(response);
                getStorage().setUnconfirmedPerson(person);
                getStorage().setCodes(response.getCodes());
                model.setSuccess();
            }
        });
    }

    @Override
    public void validatePhone(final ValidationModel model) {
        getApi().validatePhone(model.toJson(), new ValidationResultCallback<ValidationResponse>(model) {
            @Override
            public void onResponse(ValidationResponse response) {
                // validatePhone requires the model to be a PhoneModel; any other ValidationModel
                // fails with a ClassCastException inside this response handler.
                getStorage().setPhoneNumber(((PhoneModel) model).getPhoneNumber());
                model.setSuccess();
            }
        });
    }

    @Override
    public void validateLogin(final ValidationModel model) {
        // The final login step goes to the revalidatePhone endpoint, and success here is what
        // flags the session as logged in.
        getApi().revalidatePhone(model.toJson(), new ValidationResultCallback<ValidationResponse>(model) {
            @Override
            public void onResponse(ValidationResponse response) {
                getStorage().setLoggedIn();
                model.setSuccess();
            }
        });
    }

    /**
     * Shared error path that puts the server message on the model; subclasses supply only
     * onResponse.
     */
    abstract class ValidationResultCallback<T extends BaseModel> implements ConvertCallback<T> {
        /**
         * Kept only for onError; the success handlers use the model captured from the enclosing
         * method's parameter.
         */
        private ValidationModel model;

        ValidationResultCallback(ValidationModel model) {
            this.model = model;
        }

        @Override
        public void onError(String s) {
            model.setErrorMessage(s);
        }
    }
}
