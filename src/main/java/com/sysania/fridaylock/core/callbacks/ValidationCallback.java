package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.ValidationModel;

/**
 * Receives a validation model as valid, invalid or to be retried.
 */
public interface ValidationCallback {

    void validateInvitation(ValidationModel validationModel);

    void validatePhone(ValidationModel validationModel);

    void validateLogin(ValidationModel validationModel);
}
