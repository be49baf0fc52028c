/*
 * Walks the length-type-value structures of a BLE advertisement and collects the service UUIDs
 * they carry. parseFromBytes is the only way to get an instance: it builds the list once, and
 * getServiceUuids hands that list out. When the bytes run out in the middle of a structure, it
 * returns null instead of an object.
 */
package com.sysania.fridaylock.bluetoothlegatt;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the service UUIDs of an advertisement: the AD structures of types 0x02 to 0x07 hold 16-,
 * 32- and 128-bit UUIDs, little-endian; the short ones sit on the Bluetooth base UUID.
 */
public class ScanRecordParser {
    /**
     * Short UUIDs are widened by OR-ing them into bits 32 to 63 of this UUID's high half. For
     * example, 0x180D gives a high half of 0x0000180D00001000.
     */
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");
    private final List<ParcelUuid> serviceUuids;

    private ScanRecordParser(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    /**
     * Null for a malformed record.
     */
    public static ScanRecordParser parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        try {
            while (buffer.remaining() > 1) {
                int length = buffer.get() & 0xFF;
                if (length == 0) {
                    break;
                }
                int type = buffer.get() & 0xFF;
                // The length byte counts the type byte too, so the data ends length - 1 bytes
                // after the type. For example, with length 3 and the type read at index 1, the
                // position is 2 and end is 4, which holds one 16-bit UUID.
                int end = buffer.position() + length - 1;
                // Types 2 and 3 hold 2-byte UUIDs, types 4 and 5 hold 4-byte ones, and types 6 and
                // 7 hold 16-byte ones. Any other type gets 0, so the inner loop is skipped.
                int size = type < 2 || type > 7 ? 0 : type < 4 ? 2 : type < 6 ? 4 : 16;
                while (size > 0 && buffer.position() + size <= end) {
                    if (size == 16) {
                        long low = buffer.getLong();
                        // The low long is read first, because the 128-bit value is stored
                        // little-endian.
                        uuids.add(new ParcelUuid(new UUID(buffer.getLong(), low)));
                    } else {
                        long shortUuid = size == 2 ? buffer.getShort() & 0xFFFFL : buffer.getInt() & 0xFFFFFFFFL;
                        uuids.add(new ParcelUuid(new UUID(BASE_UUID.getMostSignificantBits() | shortUuid << 32,
                                BASE_UUID.getLeastSignificantBits())));
                    }
                }
                // Jumping to end skips unknown types and any trailing bytes too short for a whole
                // UUID. An end past the buffer limit throws, which the catch turns into null.
                buffer.position(end);
            }
        } catch (RuntimeException e) {
            return null;
        }
        // A record with no UUIDs stores null, not an empty list.
        return new ScanRecordParser(uuids.isEmpty() ? null : uuids);
    }

    /**
     * Null when the record names no service UUID.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }
}
