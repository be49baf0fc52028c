/*
 * Byte-level link that MessageDispatcher sends frames through after setTransport, plus connection
 * control.
 */
package com.sysania.fridaylock.utils.message;

public interface MessageTransport {

    void receive(byte[] data);
    void send(byte[] data);
    void sendFlagged(byte[] data, boolean last);
    void connect();
    void disconnect();
    void reset();
}
