/*
 * Both overrides do nothing, and subclasses still implement the rest of MessageTransport.
 */
package com.sysania.fridaylock.utils.message;

/**
 * MessageTransport for links without a write acknowledgement to continue on or a connection of
 * their own to drop.
 */
public abstract class MessageAdapter implements MessageTransport {

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }
}
