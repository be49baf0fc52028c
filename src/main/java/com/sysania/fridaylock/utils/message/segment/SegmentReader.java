/*
 * Cuts a frame into segments for SegmentAssembler. A caller loops on hasNext and next, and each
 * next call moves offset on by up to 19 bytes. A reader has no reset, so it serves one pass.
 */
package com.sysania.fridaylock.utils.message.segment;

import java.util.Arrays;

/**
 * Splits a frame into BLE writes of at most 20 bytes: one header byte, then up to 19 data bytes.
 * The header's bit 7 marks the first segment, its low 7 bits count the segments still to come. A
 * single message is written as it is, in one write.
 */
public class SegmentReader {
    private static final int DATA_SIZE = 19;

    private final byte[] data;
    private final boolean single;
    private int offset;
    private boolean started;

    public SegmentReader(byte[] data, boolean single) {
        this.data = data;
        this.single = single;
    }

    public boolean isSingle() {
        return single;
    }

    public boolean hasNext() {
        // The !started test makes an empty frame still yield one segment, the bare header 0x80.
        return !started || offset < data.length;
    }

    public byte[] next() {
        // In single mode the frame comes back without a header, and hasNext is then false.
        if (single) {
            started = true;
            offset = data.length;
            return data;
        }
        int end = Math.min(offset + DATA_SIZE, data.length);
        // remaining counts the segments after this one, rounded up. For 45 bytes the headers are
        // 0x82, 0x01, 0x00, with 19, 19 and 7 data bytes.
        int remaining = (data.length - end + DATA_SIZE - 1) / DATA_SIZE;
        byte[] segment = new byte[1 + end - offset];
        segment[0] = (byte) ((started ? 0 : 0x80) | remaining);
        System.arraycopy(data, offset, segment, 1, end - offset);
        started = true;
        offset = end;
        return segment;
    }
}
