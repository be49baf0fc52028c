/*
 * Assembles metadata for a Wi-Fi firmware image from named segment data and an ordered segment
 * list. build fills each segment's number, size and hash from its bytes and sums the sizes into a
 * WifiFwInfo. It then serializes a header from that info and stores the header's hash from
 * AppUtils.sha256. build must run before getFwInfo, getTotalBytes or the segment fields are read,
 * and it calls the listener synchronously at the end.
 */
package com.sysania.fridaylock.utils;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiFwInfo;
import com.sysania.fridaylock.models.WifiSegmentInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiFwBuilder {
    private HashMap<String, byte[]> segmentData;
    private ArrayList<WifiSegmentInfo> segments;
    private WifiFwInfo fwInfo;
    private Lock lock;
    private int totalBytes = 0;

    public interface BuildListener {
        void onBuilt();
    }

    public WifiFwBuilder(HashMap<String, byte[]> segmentData, ArrayList<WifiSegmentInfo> segments, Lock lock) {
        this.segmentData = segmentData;
        this.segments = segments;
        this.lock = lock;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public WifiFwInfo getFwInfo() {
        return fwInfo;
    }

    public Lock getLock() {
        return lock;
    }

    public ArrayList<WifiSegmentInfo> getSegments() {
        return segments;
    }

    public void build(BuildListener listener) {
        fwInfo = new WifiFwInfo();
        fwInfo.setNumberOfSegments((short) segments.size());

        totalBytes = 0;
        // Every map entry is counted, including entries no segment names, so this can exceed the
        // fwInfo total size.
        for (byte[] bytes : segmentData.values()) {
            totalBytes += bytes.length;
        }

        for (WifiSegmentInfo segment : segments) {
            // The version is set on every pass, so the last segment's version is the one kept.
            fwInfo.setVersion(segment.getVersion());
            // Each segment's name must be a key in segmentData; a missing name gives null here.
            byte[] bytes = getSegmentBytes(segment);
            segment.setSegmentNumber((short) segments.indexOf(segment));
            segment.setSha(AppUtils.sha256(bytes));
            segment.setSize(bytes.length);
            fwInfo.setTotalSize(fwInfo.getTotalSize() + bytes.length);
        }

        byte[] headerBytes = buildHeaderBytes();
        fwInfo.setShaBytes(AppUtils.sha256(headerBytes));

        if (listener != null) {
             listener.onBuilt();
        }
    }

    public byte[] getSegmentBytes(WifiSegmentInfo segment) {
        return segmentData.get(segment.getName());
    }

    // Little-endian firmware header: fixed part followed by one record per segment
    private byte[] buildHeaderBytes() {
        // The size is 8 fixed bytes plus 42 per segment, so three segments give 8 + 3 * 42 = 134
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(
                0
                        + 2 // type
                        + 4 // version
                        + 2 // number of segments
                        + segments.size() * (
                        + 2 // segment number / indexOf
                        + 4 // segment address
                        + 4 // segment size
                        + 32  // segment hash
        ));

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The type is whatever fwInfo holds; build does not set it.
        buffer.putShort(fwInfo.getType());
        buffer.putInt(fwInfo.getVersion());
        buffer.putShort(fwInfo.getNumberOfSegments());

        for (WifiSegmentInfo segment : segments) {
            buffer.putShort(segment.getSegmentNumber());
            buffer.putInt(segment.getStartAddress());
            buffer.putInt(segment.getSize());
            // The hash slot is 32 bytes, so getShaBytes must return exactly 32 bytes for the
            // records to line up within the buffer.
            buffer.put(segment.getShaBytes());
        }
        return buffer.array();
    }
}
