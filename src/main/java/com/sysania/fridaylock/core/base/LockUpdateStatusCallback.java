/*
 * Behaves exactly like LockUpdateCallback, passing status and data to the request's setSuccess;
 * BasePresenter uses it for the update that sends only an id.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.core.callbacks.StatusCallback;
import com.sysania.fridaylock.models.LockUpdateRequest;

final class LockUpdateStatusCallback implements StatusCallback {
    private final LockUpdateRequest request;

    private LockUpdateStatusCallback(LockUpdateRequest request) {
        this.request = request;
    }

    static StatusCallback create(LockUpdateRequest request) {
        return new LockUpdateStatusCallback(request);
    }

    @Override
    public void onStatus(boolean success, String data) {
        request.setSuccess(success, data);
    }
}
