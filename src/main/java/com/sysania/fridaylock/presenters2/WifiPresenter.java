/*
 * Runs Wi-Fi tasks on a lock as separate commands: status check, access point name, network scan
 * and configuration. Each public method shows a message, starts one command and passes a listener
 * built on BaseListener, which holds the shared error path. checkStatus chains into fetchApName
 * when the reported state is neither DISABLED nor UNKNOWN.
 */
package com.sysania.fridaylock.presenters2;

import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.QueueCommand;
import com.sysania.fridaylock.core.command.WifiScanCommand;
import com.sysania.fridaylock.core.command.WifiStatusCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.contracts.WifiCallbacks;
import com.sysania.fridaylock.utils.PacketEncoder;
import com.sysania.fridaylock.utils.WifiState;

public class WifiPresenter extends BasePresenter {

    final WifiCallbacks view;
    private final Lock lock;

    private WifiPresenter(final Lock lock, WifiCallbacks view) {
        this.lock = lock;
        this.view = view;
    }

    public static WifiPresenter create(final Lock lock, WifiCallbacks view) {
        return new WifiPresenter(lock, view);
    }

    public void checkStatus() {
        view.showMessage(R.string.checking_status);
        new WifiStatusCommand(lock, createStatusListener()).run(false);
    }

    private ConnectionCallback createStatusListener() {
        return new BaseListener() {
            @Override
            public void onComplete(DeviceModel result) {
                view.hideProgress();
                // A disabled or unknown state ends the check with progress hidden and nothing else
                // shown; any other state goes on to request the AP name.
                if (result.getWifiStatus().getState() == WifiState.DISABLED || result.getWifiStatus().getState() == WifiState.UNKNOWN)
                    return;
                fetchApName();
            }
        };
    }

    final void fetchApName() {
        view.showMessage(R.string.getting_ap_name);
        // Sends an empty type-3 frame with the boolean flag true, unlike configure, which sends a
        // type-3 payload of zero bytes with the flag false.
        new QueueCommand(lock, createApNameListener(), PacketEncoder.createEmptyFrameType3(), true).run(false);
    }

    private ConnectionCallback createApNameListener() {
        return new BaseListener() {
            @Override
            public void onComplete(DeviceModel result) {
                view.hideProgress();
                view.showApName(result);
            }
        };
    }

    public void scan() {
        view.showMessage(R.string.scanning);
        new WifiScanCommand(lock, createScanListener()).run(false);
    }

    private ConnectionCallback createScanListener() {
        return new BaseListener() {
            @Override
            public void onComplete(DeviceModel result) {
                // Networks are shown before progress is hidden, the reverse of the other
                // listeners.
                view.showNetworks(result.getScannedList());
                view.hideProgress();
            }
        };
    }

    public void configure() {
        view.showMessage(R.string.configuring);
        new QueueCommand(lock, createConfigListener(), PacketEncoder.encodeFramePayload3("".getBytes()), false).run(false);
    }

    private ConnectionCallback createConfigListener() {
        return new BaseListener() {
            @Override
            public void onComplete(DeviceModel result) {
                view.hideProgress();
                view.onConfigured();
            }
        };
    }

    /**
     * Shared error handling: progress is always hidden, and the error is shown only when the
     * message is non-empty, so a null or empty one ends silently.
     */
    abstract class BaseListener extends ConnectionCallback {

        @Override
        public void onError(String errorMessage) {
            view.hideProgress();
            if (!TextUtils.isEmpty(errorMessage)) {
                view.showError(errorMessage);
            }
        }
    }

}
