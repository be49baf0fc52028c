/*
 * Receives frames from Envelope.dispatch: onLowKey and onOtherKey get the whole frame, while
 * onOwnKey and onBroadcast get the payload without its marker.
 */
package com.sysania.fridaylock.utils.message.envelope;

/**
 * The four kinds of frames Envelope.dispatch tells apart by their key marker.
 */
public interface EnvelopeCallback {

    void onLowKey(byte[] rawPayload);

    void onOtherKey(byte[] rawPayload);

    void onOwnKey(byte[] rawPayload);

    void onBroadcast(byte[] rawPayload);
}
