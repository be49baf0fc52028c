package com.sysania.fridaylock.websocket;

import b.f;

/**
 * ProtocolClient.onMessage picks onCommand or onData for each incoming binary frame.
 */
public interface FrameHandler {

    void onData(f payload);

    void onCommand(f payload);
}
