/*
 * Mutable holder for a firmware image header. type has a getter but no setter here, so these
 * methods never change it from 0. shaBytes can be set but not read back through this class.
 */
package com.sysania.fridaylock.models;

/**
 * Header of a Wi-Fi module firmware image: version, segment count, total size and the hash of
 * the segment table.
 */
public class WifiFwInfo extends ConvertModel {
    private short type;
    private int version;
    private short numberOfSegments;
    private int totalSize;
    private byte[] shaBytes;

    public short getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public short getNumberOfSegments() {
        return numberOfSegments;
    }

    public void setNumberOfSegments(short numberOfSegments) {
        this.numberOfSegments = numberOfSegments;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * The array is stored as given, not copied.
     */
    public void setShaBytes(byte[] shaBytes) {
        this.shaBytes = shaBytes;
    }
}
