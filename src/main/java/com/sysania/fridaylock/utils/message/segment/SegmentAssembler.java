/*
 * Rebuilds a frame from segments fed to add one at a time: each segment's header byte is dropped
 * and its data appended, until a header says no segments remain. A caller checks isComplete, then
 * drains, which hands out the bytes and clears all state for the next message.
 */
package com.sysania.fridaylock.utils.message.segment;

import java.io.ByteArrayOutputStream;

/**
 * Joins the segments SegmentReader makes. A first segment starts a new message, a segment with no
 * more to come completes it. Segments before any first one, and empty ones, are dropped.
 */
public class SegmentAssembler {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean started;
    private boolean complete;

    public void add(byte[] segment) {
        if (segment == null || segment.length == 0) {
            return;
        }
        if ((segment[0] & 0x80) != 0) {
            reset();
            started = true;
        }
        if (started) {
            buffer.write(segment, 1, segment.length - 1);
            // A later segment whose count is not 0 clears complete again: the headers 0x82, 0x01,
            // 0x00 give false, false, true.
            complete = (segment[0] & 0x7F) == 0;
        }
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * drain does not check complete; called early, it returns a partial message and throws away
     * what has been gathered so far.
     */
    public byte[] drain() {
        byte[] message = buffer.toByteArray();
        reset();
        return message;
    }

    public void reset() {
        buffer.reset();
        started = false;
        complete = false;
    }
}
