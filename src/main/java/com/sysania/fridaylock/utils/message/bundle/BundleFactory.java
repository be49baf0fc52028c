/*
 * Turns message types and payloads into Bundles. newMessage and addExtra encode an outgoing body
 * with toBytes, and a Writer fills a received message's Bundle with named fields. The Writer looks
 * up the key list for the Bundle's EXTRA_MESSAGE_TYPE once, when it is created, so the type must
 * already be in the Bundle (buildBodyMessage puts it there) before wrapWriter is called. Each put
 * then takes the next key of that list, in order.
 */
package com.sysania.fridaylock.utils.message.bundle;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the bundles of the message layer: EXTRA_MESSAGE_TYPE and EXTRA_MESSAGE_BODY, plus the
 * fields a parser puts through a Writer.
 */
public class BundleFactory {
    /**
     * Keys for the values a parser puts, in order, per message type. The first letter is the type
     * the readers use: b byte, s short, i int, a byte array, t text from bytes.
     */
    private static final Map<Short, String[]> KEYS = new HashMap<>();

    static {
        // One array serves both types 1 and 128, so both get the same two keys in the same order;
        // editing it changes both.
        String[] commandReply = {"sEXTRA_RESPONSE_TO", "sEXTRA_SEQUENCE"};
        KEYS.put((short) 1, commandReply);
        KEYS.put((short) 128, commandReply);
        KEYS.put((short) 2, new String[]{"sEXTRA_RESPONSE_TO"});
        KEYS.put((short) 33, new String[]{"iEXTRA_DEBUG_RESET_REASON", "iEXTRA_DEBUG_CURRENT_TIME",
                "iEXTRA_DEBUG_RESET_TIME", "bEXTRA_DEBUG_INITIALIZED", "sEXTRA_DEBUG_REVS", "sEXTRA_DEBUG_ANGLE",
                "sEXTRA_DEBUG_GYRO", "sEXTRA_DEBUG_LOCKED_ANGLE", "sEXTRA_DEBUG_UNLOCKED_ANGLE"});
        KEYS.put((short) 37, new String[]{"bEXTRA_CONFIG_FLAG", "iEXTRA_CONFIG_PARAM", "aEXTRA_CONFIG_DATA"});
        KEYS.put((short) 39, new String[]{"bEXTRA_LOCK_STATE_CURRENT", "bEXTRA_LOCK_STATE_LAST_OP",
                "sEXTRA_LOCK_STATE_NUM"});
        KEYS.put((short) 132, new String[]{"aEXTRA_PUBLIC_KEY", "iEXTRA_APPLICATION_VERSION",
                "iEXTRA_SOFT_DEVICE_VERSION", "iEXTRA_HARDWARE_VERSION", "iEXTRA_BOOTLOADER_VERSION",
                "iEXTRA_TIMESTAMP"});
        KEYS.put((short) 265, new String[]{"iEXTRA_WIFI_INFO_VERSION", "iEXTRA_WIFI_INFO_CURRENT_NUM_SEG",
                "iEXTRA_WIFI_INFO_CURRENT_TOTAL", "iEXTRA_WIFI_INFO_FUTURE_VERSION",
                "iEXTRA_WIFI_INFO_FUTURE_NUM_SEG", "iEXTRA_WIFI_INFO_FUTURE_TOTAL",
                "iEXTRA_WIFI_INFO_PROGRESS_SEG_NUM", "iEXTRA_WIFI_INFO_PROGRESS_SEG_DATA",
                "iEXTRA_WIFI_INFO_PROGRESS_STATUS"});
        KEYS.put((short) 267, new String[]{"bEXTRA_DEBUG_CHANNEL", "bEXTRA_DEBUG_RSSI", "tEXTRA_DEBUG_SSID"});
        KEYS.put((short) 271, new String[]{"sEXTRA_WIFI_STATUS", "iEXTRA_WIFI_SENT", "iEXTRA_WIFI_RECEIVED"});
    }

    public static Bundle buildBodyMessage(short type, byte[] body) {
        Bundle bundle = new Bundle();
        bundle.putShort("EXTRA_MESSAGE_TYPE", type);
        bundle.putByteArray("EXTRA_MESSAGE_BODY", body);
        return bundle;
    }

    /**
     * An outgoing message. The body is empty for null, one byte for a Byte, two little-endian
     * bytes for a Short, UTF-8 for a String (setup code, JSON) and the bytes of a byte array.
     */
    public static Bundle newMessage(short type, Object data) {
        // Example: newMessage(type, (short) 0x0102) gives the body {0x02, 0x01}, low byte first.
        return buildBodyMessage(type, toBytes(data));
    }

    /**
     * The message with extra appended to its body.
     */
    public static Bundle addExtra(Bundle message, short type, Object extra) {
        // The old message's type is not kept: the result carries the type passed in. The old body
        // must be present, since its length is read.
        byte[] body = message.getByteArray("EXTRA_MESSAGE_BODY");
        byte[] tail = toBytes(extra);
        // Example: body {1, 2} plus the Byte 3 gives {1, 2, 3}. The result is a new Bundle, and
        // the one passed in is left as it was.
        return buildBodyMessage(type, ByteBuffer.allocate(body.length + tail.length).put(body).put(tail).array());
    }

    private static byte[] toBytes(Object data) {
        if (data == null) {
            return new byte[0];
        } else if (data instanceof Byte) {
            return new byte[]{(Byte) data};
        } else if (data instanceof Short) {
            return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((Short) data).array();
        } else if (data instanceof String) {
            return ((String) data).getBytes(StandardCharsets.UTF_8);
        }
        // Anything that is not null, a Byte, a Short or a String is cast to byte[]; an Integer,
        // for example, throws ClassCastException here.
        return (byte[]) data;
    }

    public static Writer newWriter() {
        // A fresh Bundle has no EXTRA_MESSAGE_TYPE, so getShort gives 0, no key list matches and
        // every put is dropped; only setStatus lands.
        return new Writer(new Bundle());
    }

    public static Writer wrapWriter(Bundle bundle) {
        // The Writer writes into the Bundle passed here, not into a copy, so build returns that
        // same object.
        return new Writer(bundle);
    }

    public static class Writer {
        private final Bundle bundle;
        private final String[] keys;
        private int position;

        private Writer(Bundle bundle) {
            this.bundle = bundle;
            // Looked up only once: changing EXTRA_MESSAGE_TYPE in the Bundle afterwards does not
            // change the keys used. Null when the type has no entry.
            keys = KEYS.get(bundle.getShort("EXTRA_MESSAGE_TYPE"));
        }

        public Writer setStatus(short status) {
            // Uses a fixed key outside the type's list and does not move position, so it can come
            // before, between or after put calls.
            bundle.putShort("EXTRA_STATUS", status);
            return this;
        }

        /**
         * Puts each value under the next key of the message type; values past its keys are
         * dropped.
         */
        public Writer put(Object... values) {
            for (Object value : values) {
                if (keys != null && position < keys.length) {
                    put(keys[position], value);
                }
                // position moves on even for dropped values and across calls, so a later put
                // continues where the last one stopped. Example: for type 39, put(a, b) then
                // put(c) files c under EXTRA_LOCK_STATE_NUM.
                position++;
            }
            return this;
        }

        public Writer putShort(short value) {
            // The short is boxed to a Short and takes the next key like any other value; the
            // method's name does not force an s key.
            return put(value);
        }

        public Bundle build() {
            return bundle;
        }

        private void put(String typedKey, Object value) {
            // The first letter picks the Bundle method and is stripped off: sEXTRA_SEQUENCE is
            // stored as EXTRA_SEQUENCE.
            String key = typedKey.substring(1);
            switch (typedKey.charAt(0)) {
                case 'b':
                    // The b, s and i keys accept any Number and narrow it: an int 300 under a b
                    // key is stored as the byte 44.
                    bundle.putByte(key, ((Number) value).byteValue());
                    break;
                case 's':
                    bundle.putShort(key, ((Number) value).shortValue());
                    break;
                case 'i':
                    bundle.putInt(key, ((Number) value).intValue());
                    break;
                case 't':
                    // A t key needs a byte[] and decodes it as UTF-8.
                    bundle.putString(key, new String((byte[]) value, StandardCharsets.UTF_8));
                    break;
                default:
                    // The a key, and any unknown letter, store the value as byte[], so a value of
                    // another type fails the cast.
                    bundle.putByteArray(key, (byte[]) value);
            }
        }
    }
}
