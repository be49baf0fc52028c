/*
 * Builds small little-endian command frames. Each frame starts with its type as a 2-byte short,
 * followed by a payload, in a buffer whose total length is fixed per type. The encode and
 * createEmpty methods produce single frames, and the queue builders group two frames in send
 * order, such as the SSID frame and then the password frame. Payload bytes that are not written
 * stay zero.
 */
package com.sysania.fridaylock.utils;

import com.sysania.fridaylock.models.WifiData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketEncoder {

    /**
     * Total frame lengths including the 2-byte type: types 1, 2 and 8 carry one payload byte,
     * types 5 to 7 carry two, type 3 holds 32 and type 4 holds 64.
     */
    private static final int FRAME_SIZE_1 = 3;
    private static final int FRAME_SIZE_2 = 3;
    private static final int FRAME_SIZE_3 = 34;
    private static final int FRAME_SIZE_4 = 66;

    private static final int FRAME_SIZE_5 = 4;
    private static final int FRAME_SIZE_6 = 4;
    private static final int FRAME_SIZE_7 = 4;
    private static final int FRAME_SIZE_8 = 3;

    public static byte[] encodeFrameType1(int turn) {
        ByteBuffer byteBuffer = createFrame((short) 1);
        // Only the low 8 bits of turn are kept; for example, 300 is sent as 44.
        byteBuffer.put(new byte[]{(byte) (turn & 0xFF)});
        return byteBuffer.array();
    }

    public static byte[] encodeFrameType8(int timeToBlock) {
        ByteBuffer byteBuffer = createFrame((short) 8);
        byteBuffer.put(new byte[] {(byte)( timeToBlock & 0xFF)});
        return byteBuffer.array();
    }

    public static byte[] encodeFramePayload3(byte[] ssId) {
        ByteBuffer byteBuffer = createFrame((short) 3);
        // An SSID longer than 32 bytes throws BufferOverflowException; a shorter one leaves zeros
        // after it.
        byteBuffer.put(ssId);
        return byteBuffer.array();
    }

    public static byte[] encodeFramePayload4(byte[] ssId) {
        ByteBuffer byteBuffer = createFrame((short) 4);
        // Holds up to 64 bytes: more throws BufferOverflowException, and fewer leave zero padding.
        byteBuffer.put(ssId);
        return byteBuffer.array();
    }

    private static ByteBuffer createFrame(short type) {
        // An unknown type maps to size 0, so putShort then throws BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(frameSize(type));
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(type);
        return byteBuffer;
    }

    private static int frameSize(short command) {
        switch (command) {
            case 1:
                return FRAME_SIZE_1;
            case 2:
                return FRAME_SIZE_2;
            case 3:
                return FRAME_SIZE_3;
            case 4:
                return FRAME_SIZE_4;
            case 5:
                return FRAME_SIZE_5;
            case 6:
                return FRAME_SIZE_6;
            case 7:
                return FRAME_SIZE_7;
            case 8:
                return FRAME_SIZE_8;
            default:
                return 0;
        }
    }

    public static Queue<byte[]> encodeWifiCredentials(WifiData wifiData) {
        Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
        // getBytes uses the platform default charset, so the byte count, not the character count,
        // must fit the frame.
        queue.add(PacketEncoder.encodeFramePayload3(wifiData.getSSID().getBytes()));
        queue.add(PacketEncoder.encodeFramePayload4(wifiData.getPassword().getBytes()));
        return queue;
    }

    public static Queue<byte[]> encodeFramePair(int turn, int timeToBlock) {
        Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
        queue.add(PacketEncoder.encodeFrameType1(turn));
        queue.add(PacketEncoder.encodeFrameType8(timeToBlock));
        return queue;
    }

    public static Queue<byte[]> encodeDefaultFrames() {
        Queue<byte[]> queue = new ConcurrentLinkedQueue<>();
        queue.add(PacketEncoder.createEmptyFrameType1());
        queue.add(PacketEncoder.createEmptyFrameType8());
        return queue;
    }

    public static byte[] createEmptyFrameType1() {
        return createFrame((short) 1).array();
    }

    public static byte[] createEmptyFrameType8() {
        return createFrame((short) 8).array();
    }

    public static byte[] createEmptyFrameType3() {
        return createFrame((short) 3).array();
    }
}
