/*
 * Sends Wi-Fi credentials to a lock in two chained commands: a QueueCommand with the encoded
 * credentials and, once that completes, a WifiCommand. Progress is shown once at the start and
 * hidden only when the chain ends, on onDone after the second step or on an error from either
 * step.
 */
package com.sysania.fridaylock.presenters2;

import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.QueueCommand;
import com.sysania.fridaylock.core.command.WifiCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiData;
import com.sysania.fridaylock.contracts.ChoiceCallbacks;
import com.sysania.fridaylock.utils.PacketEncoder;

public class LockSetupPresenter2 extends BasePresenter {

    private final ChoiceCallbacks view;

    private LockSetupPresenter2(ChoiceCallbacks view) {
        this.view = view;
    }

    public static LockSetupPresenter2 create(ChoiceCallbacks view) {
        return new LockSetupPresenter2(view);
    }

    public void configure(final Lock lock, final WifiData wifiData) {
        view.showProgress();
        new QueueCommand(lock, createWifiListener(lock), PacketEncoder.encodeWifiCredentials(wifiData)).run(false);
    }

    /**
     * The lock is captured so the second command targets the same lock as the first.
     */
    private ConnectionCallback createWifiListener(final Lock lock) {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel result) {
                // The view moves to the Wi-Fi step while the progress indicator stays up for the
                // second command.
                view.showWifiStep();
                new WifiCommand(lock, createDoneListener()).run(false);
            }

            @Override
            public void onError(String errorMessage) {
                view.hideProgress();
                // Errors from both steps are shown as given, with no fallback text.
                view.showError(errorMessage);
            }
        };
    }

    private ConnectionCallback createDoneListener() {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel result) {
                view.hideProgress();
                view.onDone();
            }

            @Override
            public void onError(String errorMessage) {
                view.hideProgress();
                view.showError(errorMessage);
            }
        };
    }
}
