/*
 * Builds a frame from a Bundle that holds the body bytes and the message type. The header fields
 * come from the device model currently held by ConnectionManager.
 */
package com.sysania.fridaylock.utils.message;

import android.os.Bundle;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.DeviceModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Puts the 12-byte little-endian header in front of a message body: u16 type, u16 version, then
 * for version 2 (locks on the new protocol) u16 sequence and the 6-byte challenge the lock sent
 * last, otherwise u32 lock time (seconds since 1 Jan 2015 on the lock's clock), u16 sequence and
 * u16 zero.
 */
class MessageBuilder {

    static byte[] buildPayload(Bundle message) {
        // A Bundle without a body gives null here, and body.length then throws
        // NullPointerException.
        byte[] body = message.getByteArray("EXTRA_MESSAGE_BODY");
        DeviceModel device = ConnectionManager.getInstance().getDeviceModel();
        if (device == null) {
            // With no connected device, a placeholder model is used so the header can still be
            // written.
            device = new DeviceModel(null, new byte[0]);
        }
        // The 12 header bytes are 2+2+2+6 on the new protocol, or 2+2+4+2+2 otherwise. A 5-byte
        // body therefore makes a 17-byte frame. A challenge longer than 6 bytes overflows the
        // buffer and throws BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(message.getShort("EXTRA_MESSAGE_TYPE"));
        if (device.useNewProtocol()) {
            buffer.putShort((short) 2).putShort(device.getSequence()).put(device.getChallenge());
        } else {
            // MessageDispatcher.toTimeSpan converts the device's time span into the u32 lock-time
            // field.
            buffer.putShort((short) 1).putInt(MessageDispatcher.toTimeSpan(device.getTimeSpan()))
                    .putShort(device.getSequence()).putShort((short) 0);
        }
        return buffer.put(body).array();
    }
}
