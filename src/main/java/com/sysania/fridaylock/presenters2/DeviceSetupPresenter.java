/*
 * Binds a device using a typed setup code. An entered code of exactly 8 characters, with the
 * network up, leads on a posted task to a SetupCommand carrying the device's manufacture data and
 * the code. Success saves the returned device and sends a lock update that names it and sets the
 * default time zone. Progress is shown before the command and hidden either on a command error or
 * when the update request reports back, which is also when onSetupComplete or an error reaches the
 * view.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.SetupCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockUpdateRequest;
import com.sysania.fridaylock.contracts.ListCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.widgets.EnterCodeLayout;

import java.util.TimeZone;

public class DeviceSetupPresenter extends BasePresenter {

    private final ListCallbacks view;
    private final DeviceModel device;

    private DeviceSetupPresenter(DeviceModel device, ListCallbacks view) {
        this.view = view;
        this.device = device;
    }

    public static DeviceSetupPresenter create(DeviceModel device, ListCallbacks view) {
        return new DeviceSetupPresenter(device, view);
    }

    public EnterCodeLayout.OnCodeChangeListener createCodeListener() {
        return code -> onCodeEntered(code);
    }

    private void onCodeEntered(String code) {
        // Any length other than 8, empty included, shows the lock-code error without contacting
        // the device.
        if (code.length() == 8) {
            submitCode(code);
        } else {
            view.showError(getStringRes(R.string.error_code_lock));
        }
    }

    private void submitCode(String code) {
        // When the network check fails nothing happens here and no progress is shown.
        if (AppUtils.checkNetworkAvailable()) {
            post(() -> setupWithCode(code));
        }
    }

    private void setupWithCode(String code) {
        view.showProgress();
        setupLock(device.getManufactureData(), code);
    }

    private void setupLock(final String deviceId, String setupCode) {
        Lock lock = new Lock();
        lock.setCode(deviceId);
        lock.setSetupCode(setupCode);
        getRequestSender().cancelPending();
        new SetupCommand(getApiClient(), new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel result) {
                getRequestSender().saveDevice(result);
                updateLock(result.getLockId());
            }

            @Override
            public void onError(String errorMessage) {
                // A null message hides progress with no error text, an empty one shows the generic
                // setup error, and the connection is closed on every error.
                view.hideProgress();
                if (errorMessage != null) {
                    view.showError(TextUtils.isEmpty(errorMessage) ? getStringRes(R.string.error_while_setup) : errorMessage);
                }
                ConnectionManager.getInstance().disconnect();
            }
        }, lock).forceConnect().run(false);
    }

    private void updateLock(int id) {
        LockUpdateRequest request = new LockUpdateRequest();
        request.setId(id);
        request.setName("My Lock");
        request.setTimeZone(TimeZone.getDefault().getID());
        // The observer is attached before the request is sent so its result change cannot be
        // missed; it detaches itself on the first change, so one request gives one outcome on the
        // view.
        waitForLockUpdate(request);
        getRequestSender().updateLock(request);
    }

    private void waitForLockUpdate(final LockUpdateRequest request) {
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                if (request.isSuccess()) {
                    view.onSetupComplete();
                } else {
                    if (!TextUtils.isEmpty(request.getErrorMessage())) {
                        view.showError(request.getErrorMessage());
                    }
                }
            }
        });
    }
}
