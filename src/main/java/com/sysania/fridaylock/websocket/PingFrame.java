package com.sysania.fridaylock.websocket;

import okio.ByteString;

/**
 * A ping frame is the single byte 0x02.
 */
public class PingFrame {

    /**
     * Sent by WebSocketClient.isReady while connected but not yet ready.
     */
    static ByteString ping() {
        return ByteString.of(new byte[] {0x02});
    }
}
