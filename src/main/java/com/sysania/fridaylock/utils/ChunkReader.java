/*
 * Splits a byte array into fixed-size chunks for sequential sending and tracks its position with a
 * single chunk index. nextChunk advances one chunk at a time. getStartOffset and nextBlock let a
 * caller resume on a 4096-byte page boundary: nextBlock returns the bytes up to the next chunk
 * boundary, so later nextChunk calls line up again. seek, reset and the progress and page checks
 * all read or set the same index.
 */
package com.sysania.fridaylock.utils;

import java.util.Arrays;

public class ChunkReader {
    private final static String TAG = "g";
    private final byte[] data;
    /**
     * 46 bytes, or 102 for a reader built with a type above 62.
     */
    private int chunkSize = 46;
    private int chunkIndex;

    public ChunkReader(byte[] data, int type) {
        this.data = data;
        if (type > 62) {
            chunkSize =  102;
        }
    }

    public byte[] nextChunk() {
        if (isFinished()) {
            // Returns an empty array once every byte has been handed out.
            return new byte[]{};
        }
        return readChunk();
    }

    private byte[] readChunk() {
        final int end = nextChunkEnd();
        // The last chunk is clipped to the data length; for example, 100 bytes with size 46 give
        // chunks of 46, 46, then 8.
        byte[] ret = readRange(end <= data.length ? end : data.length);
        chunkIndex++;
        return ret;
    }

    /**
     * Example with size 46 and index 100: start is 4096, ceil(4096/46) is 90, and the offset is
     * 90*46-4096=44. Bytes 4096 to 4140 are returned, the index becomes 90, and the next nextChunk
     * reads from 4140.
     */
    public byte[] nextBlock() {
        int start = getStartOffset();
        int currentChunkIndex = (int) Math.ceil((double) start / (double) chunkSize);
        int offset = chunkSize * currentChunkIndex - start;

        int end = start + (offset > 0 ? offset : chunkSize);
        Logger.logError(TAG, "Start = " +start + " shift = " + offset + " end = " + end);
        byte[] ret = (end <= data.length ? copyRange(start, end) : copyRange(start, data.length));
        Logger.logError(TAG, "Old part # -" + chunkIndex + " new - " +  currentChunkIndex);
        chunkIndex = offset > 0 ? currentChunkIndex : currentChunkIndex + 1;
        return ret;
    }

    // Offset of the last completed chunk, rounded down to a 4096-byte boundary.
    public int getStartOffset() {
        Logger.logError(TAG, "interrupdet on " + ((chunkIndex - 1 )* chunkSize) + " - " + (chunkIndex * chunkSize));
        // Index 100 with size 46 gives 99*46=4554, which rounds down to 4096; anything below 4096
        // gives 0.
        int offset = (chunkIndex - 1) * chunkSize >= 4096 ? ((chunkIndex - 1) * chunkSize / 4096) * 4096 : 0;

        return offset <  0 ? 0 : offset;
    }

    private int nextChunkEnd() {
        return (chunkIndex + 1) * chunkSize;
    }

    private byte[] readRange(int end) {
        return Arrays.copyOfRange(data, chunkIndex * chunkSize, end);
    }

    private byte[] copyRange(int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    public boolean isFinished() {
        return (chunkIndex * chunkSize) >= data.length;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    /**
     * Empty data divides by zero. A clipped last chunk counts only the bytes it holds.
     */
    public int getProgressPercent() {
        return Math.min(chunkIndex * chunkSize, data.length) * 100 / data.length;
    }

    public boolean hasCrossedPage() {
        // True from the first chunk index whose start offset reaches 4096.
        return chunkIndex > 0 && chunkIndex * chunkSize >= 4096;
    }

    public void reset() {
        chunkIndex = 0;
    }

    public int getPreviousOffset() {
        return (chunkIndex -1) * chunkSize;
    }

    /**
     * An offset inside the data lands on the chunk that contains it, rounded down; an offset equal
     * to the length marks the reader finished; anything beyond restarts at 0. For example, size 46
     * with length 100 and seek(100) sets the index to 3.
     */
    public void seek(int newOffset) {
        if (newOffset < data.length) {
            chunkIndex = newOffset / chunkSize;
        } else {
            chunkIndex = 0;
        }

        if (newOffset == data.length) {
            chunkIndex = (data.length + chunkSize - 1) / chunkSize;
        }
    }
}
