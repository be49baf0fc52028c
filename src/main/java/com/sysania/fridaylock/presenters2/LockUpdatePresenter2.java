/*
 * Saves the place and lock names for one lock: submit posts a check of the view's fields, shows an
 * error for empty ones and, when the network is available, hides the keyboard, shows progress and
 * sends a LockUpdateRequest. A one-shot observer on that request hides progress and reports
 * success or the error message to the view.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.contracts.SessionCallbacks;
import com.sysania.fridaylock.utils.AppUtils;

public class LockUpdatePresenter2 extends BasePresenter {

    private final SessionCallbacks view;
    private final DeviceModel deviceModel;

    private LockUpdatePresenter2(DeviceModel deviceModel, SessionCallbacks view) {
        this.deviceModel = deviceModel;
        this.view = view;
    }

    public static LockUpdatePresenter2 create(DeviceModel deviceModel, SessionCallbacks view) {
        return new LockUpdatePresenter2(deviceModel, view);
    }

    public void submit() {
        post(() -> {
            // When fields are filled but the network is unavailable, nothing is shown and no
            // progress starts.
            if (!view.hasEmptyFields()) {
                if (AppUtils.checkNetworkAvailable()) {
                    view.hideKeyboard();
                    view.showProgress();
                    sendUpdate();
                }
            } else {
                view.showError(getStringRes(R.string.error_empty_fields));
            }
        });
    }

    private void sendUpdate() {
        LockUpdateRequest request = new LockUpdateRequest();
        request.setPlaceName(view.getPlaceName());
        request.setName(view.getLockName());
        // Without a device model only the names are sent, with no code or id.
        if (deviceModel != null) {
            request.setCode(deviceModel.getManufactureData());
            request.setId(deviceModel.getLockId());
        }
        // The observer is attached before updateLock so the result is not missed.
        observeResult(request);
        getRequestSender().updateLock(request);
    }

    private void observeResult(LockUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // One-shot: the first property change ends the observation. A failure with an
                // empty message just hides progress.
                request.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                if (request.isSuccess()) {
                    view.onLockUpdated();
                } else if (!TextUtils.isEmpty(request.getErrorMessage())) {
                    view.showError(request.getErrorMessage());
                }
            }
        });
    }
}
