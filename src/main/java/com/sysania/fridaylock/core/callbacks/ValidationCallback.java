package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.ValidationModel;

/**
 * Checks an invitation code, a phone number and the final login code with the server.
 */
public interface ValidationCallback {

    void validateInvitation(ValidationModel validationModel);

    void validatePhone(ValidationModel validationModel);

    void validateLogin(ValidationModel validationModel);
}
