/*
 * Hands a lock update's status flag and returned data straight to the request through setSuccess;
 * create is the only way to obtain one.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.core.callbacks.StatusCallback;
import com.sysania.fridaylock.models.LockUpdateRequest;

final class LockUpdateCallback implements StatusCallback {
    private final LockUpdateRequest request;

    private LockUpdateCallback(LockUpdateRequest request) {
        this.request = request;
    }

    static StatusCallback create(LockUpdateRequest request) {
        return new LockUpdateCallback(request);
    }

    @Override
    public void onStatus(boolean success, String data) {
        request.setSuccess(success, data);
    }
}
