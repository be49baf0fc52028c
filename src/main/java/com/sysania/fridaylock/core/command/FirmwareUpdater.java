/*
 * Uploads firmware to a lock's WiFi module as a LockCommand, with onResponse answering each reply
 * with the next message through MessageDispatcher. execute sends the update request, and the
 * module's info reply decides between a full restart and resuming at a segment and byte offset.
 * Segments move from pendingSegments through currentSegment into completedSegments, and a fresh
 * ChunkReader slices each current segment into parts. Progress is a percentage of all firmware
 * bytes, and a failure is retried after five seconds while work remains.
 */
package com.sysania.fridaylock.core.command;

import android.os.Bundle;

import com.sysania.fridaylock.models.FwProgressCallback;
import com.sysania.fridaylock.models.SegmentPart;
import com.sysania.fridaylock.models.WifiFWInfoResponse;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.utils.ChunkReader;
import com.sysania.fridaylock.utils.WifiFwBuilder;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Uploads WiFi module firmware in segments. Tracks which segments
 * are done, can resume an interrupted transfer and retries on errors.
 */
public class FirmwareUpdater extends LockCommand {

    private ChunkReader transfer;
    private WifiFwBuilder firmwareFile;

    private WifiSegmentInfo currentSegment;
    private byte[] segmentData;

    private ConcurrentLinkedQueue<WifiSegmentInfo> pendingSegments;
    private ConcurrentLinkedQueue<WifiSegmentInfo> completedSegments = new ConcurrentLinkedQueue<>();

    /**
     * Makes the first info reply restart from scratch instead of resuming.
     */
    private boolean firstAttempt = true;
    /**
     * Set only by the final success reply; hasPendingWork treats false as work remaining, so every
     * failure before that reply is retried.
     */
    private boolean cancelled;
    private com.sysania.fridaylock.models.FwProgressCallback progressCallback;

    public FirmwareUpdater(WifiFwBuilder firmwareFile, ConnectionCallback connection) {
        super(firmwareFile.getLock(), connection);
        this.firmwareFile = firmwareFile;
        this.pendingSegments = new ConcurrentLinkedQueue<>(firmwareFile.getSegments());
    }

    public FirmwareUpdater(WifiFwBuilder firmwareFile,
                           com.sysania.fridaylock.models.FwProgressCallback progressCallback,
                           ConnectionCallback connection) {
        this(firmwareFile, connection);
        this.progressCallback = progressCallback;
    }

    /**
     * Retires the current segment, takes the next one and builds a new ChunkReader over its bytes;
     * with nothing pending, currentSegment becomes null.
     */
    private void advanceSegment() {
        // Move the just-finished segment to the done queue
        if (currentSegment != null) {
            completedSegments.add(currentSegment);
        }

        currentSegment = pendingSegments.poll();
        loadSegmentData();
        transfer = new ChunkReader(segmentData, device.getAppVersion());
    }

    private void loadSegmentData() {
        segmentData = firmwareFile.getSegmentBytes(currentSegment);
    }

    @Override
    protected void onResponse(Bundle reply) {
        // Type 265 carries the module's firmware info, type 1 replies are matched to the request
        // they answer, and a type 128 reply to 258 acknowledges one segment part.
        if (isMessageType265(reply)) {
            handleFwInfo(reply);
        } else if (isMessageType1(reply)) {
            if (isResponseTo256(reply)) {
                MessageDispatcher.sendWifiSegmentInfo(currentSegment);
            } else if (isResponseTo257(reply)) {
                continueTransfer();
            } else if (isResponseTo259(reply)) {
                // Check if we still have segments to send
                if (pendingSegments.isEmpty()) {
                    // After the last segment the firmware info is sent again with
                    // sendWifiFirmwareRequest instead of another segment.
                    MessageDispatcher.sendWifiFirmwareRequest(firmwareFile.getFwInfo());
                } else {
                    // Start the next segment
                    advanceSegment();
                    MessageDispatcher.sendWifiSegmentInfo(currentSegment);
                }
            } else if (isResponseTo260(reply)) {
                MessageDispatcher.sendWifiFirmwareStatus(firmwareFile.getFwInfo());
            } else if (isResponseTo261(reply)) {
                // The module took the firmware. Marks the run as done, so hasPendingWork lets a
                // later failure be reported instead of retried.
                cancelled = true;
                complete();
            }
        } else if (isMessageType128(reply) && isResponseTo258(reply)) {
            // The plaintext ack of a segment part continues with the next part.
            continueTransfer();
        }
    }

    private void continueTransfer() {
        reportProgress(true);
    }

    /**
     * Reports overall progress, stores the reader's percentage on the segment, then sends the next
     * part or, once the reader is finished, the segment update. continueTransfer always passes
     * true, so parts come from nextChunk.
     */
    private void reportProgress(boolean useNextChunk) {
        if (progressCallback != null) {
            progressCallback.updateProgress(currentProgressPercent());
        }

        currentSegment.setProgress(transfer.getProgressPercent());

        if (!transfer.isFinished()) {
            sendSegmentPart(useNextChunk);
        } else {
            MessageDispatcher.sendWifiSegmentUpdate(currentSegment);
        }
    }

    /**
     * Example: total 1000 bytes, finished segments 400, current 200-byte segment at 50% gives (400
     * + 50*200/100) * 100 / 1000 = 50, using integer division.
     */
    private int currentProgressPercent() {
        return (completedBytes() + (transfer.getProgressPercent() * firmwareFile.getSegmentBytes(currentSegment).length / 100)) * 100 / firmwareFile.getTotalBytes();
    }

    private int completedBytes() {
        int completedBytes = 0;

        for (WifiSegmentInfo completedItem : completedSegments) {
            completedBytes += firmwareFile.getSegmentBytes(completedItem).length;
        }
        return completedBytes;
    }

    private void sendSegmentPart(boolean useNextChunk) {
        byte[] data = useNextChunk ? transfer.nextChunk() : transfer.nextBlock();
        MessageDispatcher.sendSegment(new SegmentPart(transfer.getPreviousOffset(), data));
    }

    @Override
    protected void execute() {
        setActive(true);
        MessageDispatcher.sendWifiFirmwareUpdate(firmwareFile.getFwInfo());
    }

    private void handleFwInfo(Bundle reply) {
        WifiFWInfoResponse fwInfo = WifiFWInfoResponse.from(reply);

        // Restarts on the first info reply or when the module's info is not isFuture against this
        // file; otherwise resumes only if the module allows it.
        if ((firstAttempt || !fwInfo.isFuture(firmwareFile.getFwInfo()))) {
            // Start over
            firstAttempt = false;
            restartTransfer();
        } else {
            // Try to resume the previous transfer
            if (fwInfo.canResume()) {
                handleResumeResponse(fwInfo);
            } else {
                restartTransfer();
            }
        }
    }

    /**
     * Runs right after rebuildQueue left currentSegment null, so advanceSegment takes the first
     * pending segment without marking anything done; a positive offset seeks into it, zero starts
     * it fresh.
     */
    private void resumeAt(int offset) {
        advanceSegment();

        if (offset > 0) {
            transfer.seek(offset);
        } else {
            transfer.reset();
        }
        continueTransfer();
    }

    /**
     * Every segment goes back to pending, the first becomes current, and the firmware info is sent
     * anew.
     */
    private void restartTransfer() {
        rebuildQueue(0);
        advanceSegment();
        transfer.reset();
        MessageDispatcher.sendWifiFirmwareInfo(firmwareFile.getFwInfo());
    }

    private void handleResumeResponse(WifiFWInfoResponse fwInfo) {
        if (fwInfo.isResumeData()) {
            resumeFromData(fwInfo);
        } else if (fwInfo.isResumeNextSegment()) {
            resumeNextSegment(fwInfo);
        } else {
            MessageDispatcher.sendWifiFirmwareRequest(firmwareFile.getFwInfo());
        }
    }

    /**
     * Example: segments 0 to 4 with resume number 2 mark 0 to 2 done and start segment 3 at offset
     * 0.
     */
    private void resumeNextSegment(WifiFWInfoResponse fwInfo) {
        // Continue with the next segment
        rebuildQueue(fwInfo.getResumeSegmentNumber() + 1);
        resumeAt(0);
    }

    /**
     * completed must not exceed the segment count, since each loop step polls a segment and uses
     * it; those segments go to done at 100%.
     */
    private void rebuildQueue(int completed) {
        if (completedSegments != null) {
            completedSegments.clear();
        }

        currentSegment = null;
        pendingSegments = new ConcurrentLinkedQueue<>(firmwareFile.getSegments());

        for (int i = 0; i < completed; i++) {
            WifiSegmentInfo segment = pendingSegments.poll();
            segment.setProgress(100);
            completedSegments.add(segment);
        }
    }

    /**
     * Example: resume number 2 marks segments 0 and 1 done and continues segment 2 at the offset
     * from getProgresSegData.
     */
    private void resumeFromData(WifiFWInfoResponse fwInfo) {
        rebuildQueue(fwInfo.getResumeSegmentNumber());
        resumeAt(fwInfo.getProgresSegData());
    }

    /**
     * Retries while hasPendingWork reports work left; otherwise resets cancelled and passes the
     * message to the callback. Either way the command ends inactive.
     */
    @Override
    void onFailure(String message) {
        cancelTimeout();

        if (!hasPendingWork()) {
            cancelled = false;
            if (callback != null) {
                callback.onError(message);
            }
        } else {
            scheduleRetry();
        }
        setActive(false);
    }

    /**
     * After 5000 ms asks the module to retry if still connected, else reconnects; a null
     * firmwareFile means onDestroy ran, so nothing is done.
     */
    private void scheduleRetry() {
        handler.postDelayed(() -> {
            if (firmwareFile != null) {
                if (ConnectionManager.getInstance().isConnected()) {
                    MessageDispatcher.sendRetryRequest();
                } else {
                    retryNow();
                }
            }
        }, 5000);
    }

    /**
     * True while segments remain, the reader is below 100%, or no success reply has come.
     */
    private boolean hasPendingWork() {
        return pendingSegments.size() != 0 || (transfer != null && transfer.getProgressPercent() < 100) || !cancelled;
    }

    private void retryNow() {
        connect(false);
    }

    @Override
    public void onDestroy() {
        // scheduleRetry checks this field, so a retry already posted does nothing after destroy.
        firmwareFile = null;
        super.onDestroy();
    }

}
