/*
 * Copies the lock service's boolean result straight onto a LockAddModel through setSuccess;
 * instances come only from create.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.core.callbacks.BooleanCallback;
import com.sysania.fridaylock.models.LockAddModel;

final class LockAddCallback implements BooleanCallback {
    private final LockAddModel model;

    private LockAddCallback(LockAddModel model) {
        this.model = model;
    }

    static BooleanCallback create(LockAddModel model) {
        return new LockAddCallback(model);
    }

    @Override
    public void onResult(boolean success) {
        model.setSuccess(success);
    }
}
