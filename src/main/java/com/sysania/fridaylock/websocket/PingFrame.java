package com.sysania.fridaylock.websocket;

import b.f;

/**
 * A ping frame is the single byte 0x02.
 */
public class PingFrame {

    /**
     * Sent by WebSocketClient.isReady while connected but not yet ready.
     */
    static f ping() {
        return f.a(new byte[] {0x02});
    }
}
