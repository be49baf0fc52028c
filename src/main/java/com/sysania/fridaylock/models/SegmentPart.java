/*
 * Holds a chunk's bytes and its offset, fixed in the constructor. The array is stored as given and
 * has no getters.
 */
package com.sysania.fridaylock.models;

/**
 * One chunk of a Wi-Fi firmware segment and its offset within the segment.
 */
public class SegmentPart extends ConvertModel {
    private int offset;
    private byte[] data;

    public SegmentPart(int offset, byte[] data) {
        this.offset = offset;
        this.data = data;
    }
}
