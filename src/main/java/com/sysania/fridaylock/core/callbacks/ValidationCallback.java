package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.ValidationModel;

/**
 * Receives a validation model as valid, invalid or to be retried.
 */
public interface ValidationCallback {

    void onValid(ValidationModel validationModel);

    void onInvalid(ValidationModel validationModel);

    void onRetry(ValidationModel validationModel);
}
