/*
 * Receives incoming websocket payloads that the caller has already classified as data or command
 * frames.
 */
package com.sysania.fridaylock.websocket;

import okio.ByteString;

public interface FrameHandler {

    void onData(ByteString payload);

    void onCommand(ByteString payload);
}
