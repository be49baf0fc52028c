/*
 * Relays lock data between the connected device and the server. sendEnvelope Base64-encodes the
 * lock's bytes and posts them with the device's manufacture data and lock public key. When the
 * server replies "apiserver" over a non-direct connection, it schedules a delayed fetch of queued
 * messages for that lock. fetchMessages passes the first message whose code matches the connected
 * device's manufacture data to MessageDispatcher as raw bytes. The other methods turn lock add,
 * update and delete calls into boolean or status callbacks. pendingThread is the shared state that
 * prevents overlapping fetches.
 */
package com.sysania.fridaylock.core;

import android.os.SystemClock;
import android.util.Base64;

import com.sysania.fridaylock.core.base.BaseController;
import com.sysania.fridaylock.core.base.LoggingCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.callbacks.BooleanCallback;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.core.callbacks.RequestCallback;
import com.sysania.fridaylock.core.callbacks.StatusCallback;
import com.sysania.fridaylock.models.ConvertModel;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.EnvelopeMessagesResponse;
import com.sysania.fridaylock.models.EnvelopeRouteModel;
import com.sysania.fridaylock.models.EnvelopeRouteResponse;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

class EnvelopeRouter extends BaseController implements RequestCallback {
    private static final String TAG = AuthController.class.getSimpleName();

    /**
     * Non-null while a delayed fetch is waiting; the thread clears it itself once fetchMessages
     * returns.
     */
    private Thread pendingThread;

    @Override
    public void sendEnvelope(final byte[] data) {
        // Without a connected device nothing is sent and no callback runs.
        DeviceModel model = ConnectionManager.getInstance().getConnectedDevice();
        if (model != null) {
            final String lockPublicKey = model.getLockData().getLockPublicKey();
            EnvelopeRouteModel routeModel = new EnvelopeRouteModel(model.getManufactureData(), lockPublicKey, Base64.encodeToString(data, Base64.NO_WRAP));
            getApi().routeToServer(routeModel.toJson(), new LoggingCallback<EnvelopeRouteResponse>() {

                @Override
                public void onResponse(EnvelopeRouteResponse envelopeResponse) {
                    // Over a direct connection no server fetch is scheduled, whatever code the
                    // server returns.
                    if (ConnectionManager.getInstance().isDirectConnection()) return;
                    // the server holds messages for the lock; fetch them unless a fetch is already scheduled
                    if (envelopeResponse.getCode().equalsIgnoreCase("apiserver")) {
                        if (pendingThread == null) {
                            scheduleRequest(lockPublicKey);
                        } else {
                            Logger.logError(TAG, "Skipping request ... already pending");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fetchMessages(String lockPublicKey) {
        getApi().requestMessagesByLock(lockPublicKey, new LoggingCallback<EnvelopeMessagesResponse>() {

            @Override
            public void onResponse(EnvelopeMessagesResponse convertModel) {
                // The device may have disconnected between the request and the response; in that
                // case the messages are dropped.
                if (ConnectionManager.getInstance().getConnectedDevice() == null) return;
                for (EnvelopeRouteResponse messageData : convertModel.getList()) {
                    if (messageData.getCode().equals(ConnectionManager.getInstance().getConnectedDevice().getManufactureData())) {
                        handleMessage(messageData.getData());
                        // Only the first matching message is dispatched, and any further matches
                        // are ignored.
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(String data) {
        // Reverses the single-line Base64 encoding that sendEnvelope uses.
        byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
        MessageDispatcher.send(decoded);
    }

    @Override
    public void checkConversion(String serialNo, final BooleanCallback callback) {
        // Any successful addLock response maps to true, and every error maps to false.
        getApi().addLock(serialNo, new ConvertCallback() {

            @Override
            public void onResponse(ConvertModel convertModel) {
                callback.onResult(true);
            }

            @Override
            public void onError(String error) {
                callback.onResult(false);
            }
        });
    }

    @Override
    public void requestWithMessage(int type, String data, final StatusCallback callback) {
        getApi().updateLock(type, data, new ConvertCallback() {

            @Override
            public void onError(String error) {
                callback.onStatus(false, error);
            }

            @Override
            public void onResponse(ConvertModel s) {
                callback.onStatus(true, "");
            }
        });
    }

    @Override
    public void requestSimple(int type, final StatusCallback callback) {
        getApi().deleteLock(type, new ConvertCallback() {

            @Override
            public void onResponse(ConvertModel convertModel) {
                callback.onStatus(true, "");
            }

            @Override
            public void onError(String error) {
                // A "No content" error counts as success, for example an empty-body reply to a
                // delete; the error text is still passed along.
                callback.onStatus("No content".equalsIgnoreCase(error), error);
            }
        });
    }

    /**
     * Sleeps 300 ms on its own thread before fetching, then clears pendingThread so that a later
     * "apiserver" reply can schedule again.
     */
    private void scheduleRequest(final String lockPublicKey) {
        this.pendingThread = new Thread(() -> {
            SystemClock.sleep(300);
            fetchMessages(lockPublicKey);
            pendingThread = null;
        });
        this.pendingThread.start();
    }

}
