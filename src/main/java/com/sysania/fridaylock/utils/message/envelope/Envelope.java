/*
 * Wraps payloads in key-marked frames and routes incoming frames to one of four EnvelopeCallback
 * methods by that marker. frame writes the marker in the same byte order dispatch reads it, and
 * transform passes frames through unchanged.
 */
package com.sysania.fridaylock.utils.message.envelope;

import com.sysania.fridaylock.utils.crypto.CryptoManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A frame is a little-endian u16 key marker followed by the payload. 65535 marks plaintext, 65534
 * the setup session (encrypted, the phone has no key slot at the lock yet) and 0 the server's slot
 * at the lock; any other value is the key slot of one phone.
 */
public class Envelope {
    private static final int PLAINTEXT = 65535;
    private static final int SETUP = 65534;
    private static final int SERVER = 0;

    public static byte[] frame(byte[] payload, int keyId) {
        // keyId is cut to 16 bits and written little-endian: frame(p, 65534) starts with the bytes
        // 0xFE 0xFF.
        return ByteBuffer.allocate(2 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) keyId).put(payload).array();
    }

    /**
     * Plaintext and frames for this phone get the payload; frames for the server or another phone
     * are handed on whole.
     */
    public static void dispatch(byte[] frame, EnvelopeCallback callback) {
        // Frames too short to hold a marker are dropped without any callback.
        if (frame == null || frame.length < 2) {
            return;
        }
        // The & 0xFFFF undoes sign extension, so the marker bytes FF FF read as 65535, not -1.
        int keyId = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        byte[] payload = Arrays.copyOfRange(frame, 2, frame.length);
        if (keyId == PLAINTEXT) {
            callback.onBroadcast(payload);
        } else if (keyId == SERVER) {
            // Frames for the server keep their marker, like those for other phones, so they can be
            // passed on as received.
            callback.onLowKey(frame);
        } else if (keyId == SETUP || keyId == CryptoManager.getInstance().getKeyId()) {
            callback.onOwnKey(payload);
        } else {
            callback.onOtherKey(frame);
        }
    }

    /**
     * BLE carries frames as they are; SegmentReader and SegmentAssembler do the splitting.
     */
    public static byte[] transform(byte[] frame) {
        return frame;
    }
}
