/*
 * Connects to a remote websocket endpoint with OkHttp and exchanges binary frames for a device
 * connection. Incoming binary frames go to the subclass's onMessage, which routes them through
 * frameHandler. Data frames are passed to MessageDispatcher, and a command frame starting with
 * byte 1 marks the link ready and calls onReady. Outgoing messages are sent as single binary
 * frames. A close with code 1000 is reported as an error, while other close codes and failures
 * trigger a retry.
 */
package com.sysania.fridaylock.websocket;

import okio.ByteString;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ResultCallback;
import com.sysania.fridaylock.core.base.DeviceConnector;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.MessageAdapter;
import com.sysania.fridaylock.utils.message.MessageDispatcher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * This is the client for the websocket.
 */
public abstract class WebSocketClient extends DeviceConnector {

    private static final String logTag = "a";

    /**
     * Computed once when the class loads, so a later change of the target API is not picked up.
     */
    static final String baseUrl = App.getSessionService().getTargetApi() + "/remote/v1/";
    protected final OkHttpClient httpClient;
    /**
     * Replaced by every call to connect().
     */
    WebSocket webSocket;
    /**
     * Set by handleCommand and cleared when a socket opens, so it does not carry across
     * reconnects.
     */
    private boolean ready;

    FrameHandler frameHandler = new FrameHandler() {
        @Override
        public void onData(ByteString payload) {
            messageHandler.receive(payload.toByteArray());
        }

        @Override
        public void onCommand(ByteString payload) {
            handleCommand(payload);
        }

        private void handleCommand(ByteString payload) {
            // Only a first byte of 1 is acted on; any other command is only logged.
            if (payload.getByte(0) != 1) {
                Logger.logError(logTag, "received command - " + payload.hex());
            } else {
                Logger.logError(logTag, "received request IS_READY");
                ready = true;
                onReady();
            }
        }

    };

    WebSocketClient(ResultCallback errorListener) {
        this.errorListener = errorListener;
        httpClient = new OkHttpClient();
        messageHandler = new MessageAdapter() {
            @Override
            public void send(byte[] bytes) {
                sendFlagged(bytes, false);
            }

            @Override
            public void sendFlagged(byte[] bytes, boolean attemptToSendOnce) {
                webSocket.send(ByteString.of(bytes));
            }

            @Override
            public void receive(byte[] data) {
                // There is no segmentation over the websocket, so each frame is handed on as one
                // complete message.
                MessageDispatcher.receive(data);
            }

            @Override
            public void reset() {

            }
        };
    }

    protected WebSocketListener createListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Readiness never carries over from an earlier socket. In ProtocolClient, onReady
                // then calls isReady, which sends a ping because ready is false, so success is
                // reported only after the device answers with the ready command.
                ready = false;
                connected = true;
                onReady();
                Logger.logError(logTag, "onOpen");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Logger.logError(logTag, "onMessage String");
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Every binary frame goes to the subclass, which decides whether it is data or a
                // command.
                WebSocketClient.this.onMessage(bytes);
                Logger.logError(logTag, "onMessage ByteString");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Logger.logError(logTag, "onClosing code - " + code + " reason - " + reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // cancelConnection and connectDevice pass code 1000, which is reported through
                // reportError; any other code triggers retryConnection.
                if (code != 1000) {
                    retryConnection();
                } else {
                    reportError(null);
                }
                Logger.logError(logTag, "onClosed code - " + code + " reason - " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.logErrorException(logTag, "onFailure", t);
                // Failures such as a refused connection or a dropped socket are retried.
                retryConnection();
            }
        };
    }

    /**
     * Executed when the device can receive commands.
     */
    protected abstract void onReady();

    /**
     * Returns whether the device can receive commands, pinging it while the connection is open but not ready yet.
     */
    boolean isReady() {
        if (connected && !ready) sendPing();
        return ready;
    }

    public Request buildRequest() {
        // Every socket uses the same fixed URL.
        return new Request.Builder().url(baseUrl).build();
    }

    @Override
    protected void cancelConnection() {
        if (webSocket != null)
            webSocket.close(1000, "Disconnect called");
    }

    @Override
    public void onMessage(String data) {
        Logger.logError(logTag, "Not Implemented");
    }

    @Override
    public void connect(DeviceModel device) {
        super.connect(device);
        // The base class stores the device first; the socket request itself does not use it.
        connect();
    }

    void connect() {
        webSocket = httpClient.newWebSocket(buildRequest(), createListener());
    }

    @Override
    protected void connectDevice() {
        // The new socket opens immediately, without waiting for the old one to close. The old
        // socket's close with code 1000 still reaches its own listener.
        if (webSocket != null) {
            connected = false;
            webSocket.close(1000, "Reconnect");
            connect();
        } else
            reportError(null);
    }

    protected abstract void onMessage(ByteString bytes);

    private void sendPing() {
        webSocket.send(PingFrame.ping());
    }

}
