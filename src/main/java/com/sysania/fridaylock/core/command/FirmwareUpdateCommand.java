/*
 * Uploads one or more firmware files to the lock in chunks, then asks the server whether the lock
 * may apply them and waits for the new version. The first execute builds the server request, sums
 * the sizes of all pending files for progress and opens the first file in a ChunkReader; each
 * upload-phase execute then sends either the firmware info or, once a page has been crossed, a
 * resume from the chunker's start offset. Acks in onResponse drive the chunk sends, and a type-2
 * reply to 12 ends the current file and moves on. Once the server allows the upgrade, readyToFlash
 * switches execute and onFailure to waiting for the lock to report the new version.
 */
package com.sysania.fridaylock.core.command;

import android.databinding.Observable;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CanUpdateFirmwareResponse;
import com.sysania.fridaylock.models.EnvelopeRouteResponse;
import com.sysania.fridaylock.models.FwInfoModel;
import com.sysania.fridaylock.models.UploadFWModel;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.ChunkReader;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.ThrottleCounter;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FirmwareUpdateCommand extends LockCommand {
    private static final String TAG = "com.sysania.fridaylock.core.b.t";
    private final ConcurrentLinkedQueue<String> pendingNames;
    private final UploadFWModel uploadModel;
    private final SettingsStorage firmwareStore;
    private ChunkReader chunker;
    private FwInfoModel fwInfo;
    /**
     * Set only after the server's canUpgrade reply; until then the command is in its upload phase.
     */
    private boolean readyToFlash;
    private CanUpdateFirmwareRequest request;
    private int appVersion;
    private ThrottleCounter progress;

    public FirmwareUpdateCommand(UploadFWModel uploadModel, ConnectionCallback listener) {
        super(uploadModel.getLock(), listener);
        this.uploadModel = uploadModel;
        firmwareStore = App.getSessionService();
        pendingNames = new ConcurrentLinkedQueue<>(uploadModel.getFwNames());
        progress = new ThrottleCounter();
    }

    public boolean isReadyToFlash() {
        return readyToFlash;
    }

    private void loadFirmwareInfo() {
        FwInfoModel info;

        for (String fileName : pendingNames) {
            info = firmwareStore.getFwInfo(fileName);
            request.setVersionByType(info);
            progress.addTotal(info.getRoundedSize());
        }
    }

    private void startNextFirmware() {
        // Takes the next name off the queue, so pendingNames holds only files not yet started.
        fwInfo = firmwareStore.getFwInfo(pendingNames.poll());
        chunker = new ChunkReader(AppUtils.readFirmware(fwInfo.getFileName()), appVersion);
    }

    @Override
    protected void onResponse(Bundle bundle) {
        if (isMessageType1(bundle)) {
            if (isResponseTo12(bundle)) {
                // Only the first ack starts the chunk stream; the same reply arriving mid-file
                // sends nothing here.
                if (chunker.getChunkIndex() == 0) {
                    sendNextChunk();
                }
            } else if (isResponseTo28(bundle)) {
                // The ack of a resume sends the block from the page start instead of moving on.
                updateAndSend(false);
            } else if (isResponseTo13(bundle)) {
                sendNextChunk();
            }
        } else if (isMessageType2(bundle) && isResponseTo12(bundle)) {
            advanceFirmware();
        } else if (isMessageType128(bundle) && isResponseTo133(bundle)) {
            // Plaintext chunks are acked by plaintext replies.
            sendNextChunk();
        }
    }

    private void advanceFirmware() {
        AppUtils.deleteFile(fwInfo.getFileName());
        if (pendingNames.isEmpty()) {
            scheduleUpdateCheck();
        } else {
            // Adds the finished file's size before fwInfo is replaced, so later percentages count
            // the files already sent.
            progress.addDone(fwInfo.getRoundedSize());
            startNextFirmware();
            // execute() announces the next file through the same info-or-resume choice.
            execute();
        }
    }

    private void sendNextChunk() {
        updateAndSend(true);
    }

    private void updateAndSend(boolean isNext) {
        // Progress is reported before each send from the current file's size times its chunker
        // percent.
        uploadModel.updateProgress(progress.percent(fwInfo.getRoundedSize() * chunker.getProgressPercent()));
        // A finished chunker sends nothing more; the file ends on the type-2 reply to 12.
        if (!chunker.isFinished()) {
            transmitChunk(isNext);
        }
    }

    private void transmitChunk(boolean fromCurrent) {
        byte[] data;
        if (fromCurrent) {
            data = chunker.nextChunk();
        } else {
            data = chunker.nextBlock();
        }
        // Versions above 0x3E take the direct payload path, lower ones the plain one.
        if (appVersion > 0x3E) {
            MessageDispatcher.sendDirectPayload(data);
        } else {
            MessageDispatcher.sendPayload(data);
        }
        progress.reset();
    }

    @Override
    protected void execute() {
        setActive(true);
        // Flash phase: poll the lock until its version matches, reconnecting first if the link is
        // down.
        if (readyToFlash) {
            if (!isUpdated()) {
                if (ConnectionManager.getInstance().isConnected()) {
                    MessageDispatcher.sendRetryRequest();
                } else {
                    connectNow();
                }
            } else {
                readyToFlash = false;
                complete();
            }
        } else {
            if (request == null) {
                appVersion = device.getAppVersion();
                request = new CanUpdateFirmwareRequest(device);
                loadFirmwareInfo();
                startNextFirmware();
            }
            // A file that stopped after crossing a page resumes from the chunker's start offset;
            // otherwise it restarts from zero with its info.
            if (chunker.hasCrossedPage() && !chunker.isFinished()) {
                fwInfo.setResumePosition(chunker.getStartOffset());
                MessageDispatcher.sendFirmwareUpdate(fwInfo);
            } else {
                chunker.reset();
                MessageDispatcher.sendFirmwareInfo(fwInfo);
            }
        }
    }

    private void scheduleUpdateCheck() {
        // Without network the check is never sent and readyToFlash stays false.
        if (AppUtils.checkNetworkAvailable()) {
            handler.post(this::registerCallback);
        }
    }

    private void registerCallback() {
        // The one-shot listener is added before sending so a fast reply is not missed; it removes
        // itself on the first change.
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                request.removeOnPropertyChangedCallback(this);
                processResponse();
            }
        });

        App.getCoreService().sendRequest(request);
    }

    private void processResponse() {
        CanUpdateFirmwareResponse response = request.getResponse();
        if (response != null && response.getCanUpgrade() == 1) {
            handler.post(() -> {
                for (EnvelopeRouteResponse routeResponse : response.getMessages()) {
                    // Only messages addressed to this lock's code are forwarded.
                    if (routeResponse.getCode().equals(request.getLockCode())) {
                        App.getCoreService().routeToServer(routeResponse.getData());
                    }
                }
                readyToFlash = true;
            });
        }
    }

    private void scheduleReconnect() {
        handler.postDelayed(() -> reconnect(), 5000L);
    }

    private void reconnect() {
        Logger.logError(TAG, "reconnectToLock");
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    void onFailure(String message) {
        stop();
        Logger.logError(TAG, "endFlow with " + (TextUtils.isEmpty(message) ? "empty" : message) + "  message");
        // A null or empty message, as sent by the queue's timeout, becomes applying_changes in the
        // flash phase, with a reconnect in 5 s unless the lock already shows the new version.
        if (TextUtils.isEmpty(message)) {
            if (readyToFlash) {
                message = App.getInstance().getString(R.string.applying_changes);
                if (!isUpdated()) {
                    scheduleReconnect();
                }
            }
            if (callback != null) {
                callback.onError(message);
            }
        } else {
            // With a real message the upload phase reports it, while the flash phase only
            // schedules a reconnect without reporting.
            if (!readyToFlash) {
                if (callback != null) {
                    callback.onError(message);
                }
            } else {
                scheduleReconnect();
            }
        }
        setActive(false);
    }

    private boolean isUpdated() {
        return request.checkIsUpdated(device);
    }

    public boolean canContinue() {
        // Before any chunker exists, progress is checked against offset 0.
        return AppUtils.isBluetoothEnabled() && (readyToFlash || progress.shouldAllow(chunker == null ? 0 : chunker.getStartOffset()));
    }
}
