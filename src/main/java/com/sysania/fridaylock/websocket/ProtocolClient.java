/*
 * Websocket client that tells command frames from data frames by their length. It reports success
 * once the socket is open and the device has sent its ready command.
 */
package com.sysania.fridaylock.websocket;

import okio.ByteString;

import com.sysania.fridaylock.core.callbacks.ResultCallback;

public class ProtocolClient extends WebSocketClient {


    public ProtocolClient(ResultCallback errorListener) {
        super(errorListener);
    }

    @Override
    protected void onReady() {
        if (errorListener != null && connected && isReady()) {
            errorListener.onSuccess();
        }
    }

    @Override
    protected void onMessage(ByteString bytes) {
        // For example, a 1-byte frame goes to onCommand, and a frame of 16 or more bytes goes to
        // onData.
        if (bytes.size() < 0x10)
            frameHandler.onCommand(bytes);
        else
            frameHandler.onData(bytes);
    }

}
