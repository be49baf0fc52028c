package com.sysania.fridaylock.websocket;

import b.f;

import com.sysania.fridaylock.core.callbacks.ResultCallback;

public class ProtocolClient extends WebSocketClient {


    public ProtocolClient(ResultCallback errorListener) {
        super(errorListener);
    }

    @Override
    protected void onReady() {
        // Success fires only when the socket is open and the IS_READY command has arrived; isReady
        // sends a ping otherwise.
        if (errorListener != null && connected && isReady()) {
            errorListener.onSuccess();
        }
    }

    @Override
    protected void onMessage(f bytes) {
        if (bytes.g() < 0x10)
            messageHandler2.onCommand(bytes);
        else
            messageHandler2.onData(bytes);
    }

}
