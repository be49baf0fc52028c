/*
 * Routes lock messages both ways through static state shared by all callers. Incoming envelopes
 * enter through receive. Depending on the key, the payload is forwarded raw, decrypted, or checked
 * for a 12-byte header, and MessageParser then turns the body into a Bundle. dispatchBundle logs
 * that Bundle and hands it to the registered RetryableMessage listeners. Outgoing requests are
 * serialised by MessageBuilder and framed by Envelope; most are encrypted first, while a few are
 * framed in plain form with 65535. Reply statuses drive per-listener one-shot flags, which send an
 * acknowledgement or a retry before an error is passed on; setTransport must come first, because
 * transmit drops frames while no transport is set.
 */
package com.sysania.fridaylock.utils.message;

import android.os.Bundle;
import android.os.SystemClock;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.FwInfoModel;
import com.sysania.fridaylock.models.SegmentPart;
import com.sysania.fridaylock.models.WifiFwInfo;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.utils.ExtraKeyMapper;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.crypto.CryptoCallback;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.utils.message.bundle.BundleFactory;
import com.sysania.fridaylock.utils.message.constants.StatusCode;
import com.sysania.fridaylock.utils.message.envelope.Envelope;
import com.sysania.fridaylock.utils.message.envelope.EnvelopeCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher {

    private static final String TAG = "d";

    /**
     * Set by setTransport; while it is null, transmit silently discards every outgoing frame.
     */
    private static MessageTransport transport;
    /**
     * Chooses between the inline crypto calls and the async callback path in handleEncrypted and
     * sendWithSequence.
     */
    private static boolean encrypted;

    /**
     * Copy-on-write so notifyListeners iterates a snapshot while other threads add or remove
     * listeners; order matters because routeToServer uses only the first entry.
     */
    private static final CopyOnWriteArrayList<RetryableMessage> listeners = new CopyOnWriteArrayList<>();

    /**
     * Carries the local public key in a type 129 payload, framed unencrypted with 65535.
     */
    public static void sendHeartbeat() {
        transmit(Envelope.frame(encodeFrame((short) 129,
                CryptoManager.getInstance().getPublicKey()), 65535));
    }

    public static void receive(byte[] envelopedMessage) {
        // Envelope.dispatch picks one callback per envelope; only onOwnKey decrypts, and
        // onOtherKey skips the header check, giving a type 255 bundle with status 0 and the raw
        // body.
        Envelope.dispatch(envelopedMessage, new EnvelopeCallback() {

            @Override
            public void onLowKey(byte[] rawPayload) {
                routeToServer(rawPayload);
            }

            @Override
            public void onOtherKey(byte[] rawPayload) {
                Bundle message = MessageParser.parseEmptyBody(BundleFactory.buildBodyMessage((short) 255, rawPayload));
                dispatchBundle(message);
            }

            @Override
            public void onOwnKey(byte[] rawPayload) {
                handleEncrypted(rawPayload);
            }

            @Override
            public void onBroadcast(byte[] rawPayload) {
                validateAndParse(rawPayload);
            }
        });
    }

    private static void handleEncrypted(byte[] encrypted) {
        // With the flag set, decryption runs inline; otherwise the plaintext arrives in the
        // callback, and a failure reports DECRYPTION_FAILURE to every listener instead of parsing
        // anything.
        if (MessageDispatcher.encrypted)
            validateAndParse(CryptoManager.getInstance().decrypt(encrypted));
        else
            CryptoManager.getInstance().decryptAsync(encrypted, new DecryptionFailureHandler() {
                @Override
                public void onSuccess(byte[] plaintext) {
                    validateAndParse(plaintext);
                }
            });
    }

    private static void routeToServer(byte[] rawPayload) {
        // Only the first registered listener gets the raw bytes; with none registered they go to
        // the core service, and the log line runs in both cases.
        if (listeners.size() > 0) {
            listeners.get(0).onReceive(rawPayload);
        } else
            App.getCoreService().sendData(rawPayload);

        Logger.logError(TAG, "ROUTED TO SERVER");
    }

    /**
     * Passes the bytes on as given, with no framing or encryption added here.
     */
    public static void send(byte[] encryptedMessage) {
        transmit(encryptedMessage);
    }

    private static void validateAndParse(byte[] decryptedMessage) {
        try {
            // Both header branches below consume exactly 12 bytes (2+2+2+6 or 2+2+4+2+2), so the
            // body starts here; a 20-byte message yields an 8-byte body, and 12 bytes or fewer is
            // rejected.
            final int MIN_AUTHENTICATED_MSG_LENGTH = 12;

            if (decryptedMessage.length > MIN_AUTHENTICATED_MSG_LENGTH) {

                final ByteBuffer buffer = ByteBuffer.wrap(decryptedMessage);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                final short type = buffer.getShort();
                short authMsgVersion = buffer.getShort();

                byte[] bytes;
                // The version is a signed short, so only 2 or more takes this branch; the 6 bytes
                // after a skipped short become the device model's challenge.
                if (authMsgVersion > 1) {
                    DeviceModel dm = ConnectionManager.getInstance().getDeviceModel();

                    buffer.getShort();
                    bytes = new byte[6];
                    buffer.get(bytes);

                    dm.setChallenge(bytes);
                } else {
                    // skip the remaining header fields
                    buffer.getInt();
                    buffer.getShort();
                    buffer.getShort();
                }

                // The body is copied from offset 12 by index, so the buffer position left by the
                // reads above does not affect where it starts.
                Bundle bundle = MessageParser.parse(BundleFactory.buildBodyMessage(type, Arrays.copyOfRange(decryptedMessage, MIN_AUTHENTICATED_MSG_LENGTH, decryptedMessage.length)));
                dispatchBundle(bundle);
            } else {
                Logger.logError(TAG, "Message is too short");
            }
        } catch (Exception ex) {
            // Any exception from header reads, parsing or listener callbacks ends up here; the
            // message is logged and dropped.
            Logger.logErrorException(TAG, "validateAndParse()", ex);
        }
    }

    /**
     * Offset in seconds between the phone clock and a device timestamp. Both are counted from the
     * base set below, in the local time zone. Example: 1000 s elapsed on the phone and time 990
     * gives 10. MessageBuilder passes the stored offset to get the lock's clock.
     */
    static int toTimeSpan(int time) {
        Calendar baseDate = Calendar.getInstance();
        baseDate.set(2015, Calendar.JANUARY, 1, 0, 0, 0);
        // Calendar.set leaves the millisecond field from getInstance untouched, so it is cleared
        // to keep the base on a whole second.
        baseDate.set(Calendar.MILLISECOND, 0);

        // Integer division truncates the elapsed milliseconds to whole seconds before the
        // subtraction, and the long result is narrowed to int.
        return (int) (((System.currentTimeMillis() - baseDate.getTimeInMillis()) / 1000) - time);
    }

    private static void dispatchBundle(final Bundle bundle) {

        // Null or empty bundles are ignored, so they are neither logged nor seen by listeners.
        if (bundle != null && bundle.size() != 0) {
            short type = bundle.getShort("EXTRA_MESSAGE_TYPE");

            if (type == 132) {
                DeviceModel dm = ConnectionManager.getInstance().getDeviceModel();
                if (dm != null) {
                    int xxx = bundle.getInt("EXTRA_TIMESTAMP");
                    // Bundle.getInt returns 0 for a missing key, so a missing or non-positive
                    // timestamp keeps the offset already stored.
                    int timeSpan = (xxx > 0) ? toTimeSpan(xxx) : dm.getTimeSpan();
                    dm.setTimeSpan(timeSpan);
                }
            }

            // Logging runs before the listeners, so the bundle is logged even when a callback
            // throws.
            logBundle(bundle);
            notifyListeners(bundle);
        }
    }

    private static void notifyListeners(Bundle bundle) {
        // Bundles without a status reach no listener at all.
        if (bundle.containsKey("EXTRA_STATUS")) {
            final short status = bundle.getShort("EXTRA_STATUS", (short) -1);

            // Each listener is judged on its own flags, so two listeners that see the same error
            // each send a request.
            for (RetryableMessage listener : listeners) {
                // Checked first, so any multiple of 17 counts as a reply even if it equals an
                // error ordinal below. This includes 0 and the 17 that parseVersionInfo makes from
                // a reported 0.
                if (status % 17 == 0)
                    listener.onReply(bundle);
                else if (status == StatusCode.COMMAND_RESPONSE_CHALLENGE_NUMBER_INCORRECT.ordinal()) {
                    // One-shot: the first challenge error sends an acknowledgement request, and a
                    // repeat after that passes the error to onSend.
                    if (!listener.acknowledged) {
                        listener.acknowledged = true;
                        sendAckRequest();
                    } else
                        listener.onSend(bundle);
                } else if (status == StatusCode.COMMAND_RESPONSE_MESSAGE_EXPIRED.ordinal()) {
                    // The first expiry retries at once. Later ones retry after 1600 ms on a new
                    // thread, so receiving is not blocked, until isExhausted; after that the error
                    // goes to onSend.
                    if (!listener.sent) {
                        listener.sent = true;
                        sendRetryRequest();
                    } else if (!listener.isExhausted()) {
                        listener.countRetry();

                        new Thread(() -> {
                            SystemClock.sleep(1600);
                            sendRetryRequest();
                        }).start();
                    } else
                        listener.onSend(bundle);
                } else if (status == StatusCode.COMMAND_RESPONSE_INVALID_SEQUENCE_NUMBER.ordinal()) {
                    // Before retrying, any sequence carried in the reply is stored in the device
                    // model; a second sequence error for this listener goes to onSend.
                    if (!listener.finished) {
                        listener.finished = true;
                        if (bundle.containsKey("EXTRA_SEQUENCE")) {
                            final DeviceModel dm = ConnectionManager.getInstance().getDeviceModel();
                            if (dm != null)
                                dm.setSequence(bundle.getShort("EXTRA_SEQUENCE"));
                        }

                        sendRetryRequest();
                    } else
                        listener.onSend(bundle);
                } else
                    listener.onSend(bundle);
            }
        }
    }

    private static void logBundle(Bundle bundle) {
        if (bundle != null)
            Logger.logError("Message", describeBundle(bundle));
    }

    private static String describeBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The body and public key fields are left out of the log. Keys are shortened by
            // ExtraKeyMapper, and a null value prints only its key.
            if ("EXTRA_MESSAGE_BODY".equals(key) || "EXTRA_PUBLIC_KEY".equals(key))
                continue;
            Object objValue = bundle.get(key);
            sb.append(ExtraKeyMapper.abbreviateExtra(key)).append(" ");
            if (objValue != null)
                sb.append(objValue.toString()).append(" ");
        }
        return sb.toString();
    }

    /**
     * Wraps the type and data in a message bundle and serialises it with MessageBuilder; no
     * framing or encryption is applied here.
     */
    private static byte[] encodeFrame(final short messageType, final Object data) {
        return MessageBuilder.buildPayload(BundleFactory.newMessage(messageType, data));
    }

    /**
     * Like encodeFrame, but first passes the bundle, the type and the suffix to
     * BundleFactory.addExtra.
     */
    private static byte[] encodeFrameWithSuffix(final short messageType, final Object data, final Object suffix) {
        return MessageBuilder.buildPayload(BundleFactory.addExtra(BundleFactory.newMessage(messageType, data), messageType, suffix));
    }

    public static void sendText(String text) {
        // Encrypted like the other requests, but framed with 65534 instead of the key id.
        sendWithSequence(encodeFrame((short) 26, text), 65534);
    }

    public static void sendByte(byte sw) {
        sendEncoded(encodeFrame((short) 9, Byte.valueOf(sw)));
    }

    public static void sendShort(short sw) {
        sendEncoded(encodeFrame((short) 5, Short.valueOf(sw)));
    }

    private static void sendEncoded(byte[] message) {
        // -1 selects the current key id as the envelope's second argument.
        sendWithSequence(message, -1);
    }

    private static void sendWithSequence(byte[] message, final int sequence) {
        // On the async path the ciphertext is framed inside the callback, so the send completes
        // later. An encryption failure reaches listeners as DECRYPTION_FAILURE, because the same
        // handler class serves both directions.
        if (encrypted)
            transmit(Envelope.frame(CryptoManager.getInstance().encrypt(message), sequence == -1 ? CryptoManager.getInstance().getKeyId() : sequence));
        else
            CryptoManager.getInstance().encryptAsync(message, new DecryptionFailureHandler() {
                @Override
                public void onSuccess(byte[] ciphertext) {
                    transmit(Envelope.frame(ciphertext, sequence == -1 ? CryptoManager.getInstance().getKeyId() : sequence));
                }
            });
    }

    private static void transmit(byte[] bytes) {
        if (transport != null)
            transport.send(bytes);
    }

    public static void setTransport(MessageTransport transport) {
        MessageDispatcher.transport = transport;
    }

    public static void addListener(RetryableMessage retryable) {
        // The contains check stops a listener from being registered twice, which would make it
        // handle every reply twice.
        if (!listeners.contains(retryable))
            listeners.add(retryable);
    }

    public static void removeListener(RetryableMessage retryable) {
        if (listeners.contains(retryable))
            listeners.remove(retryable);
    }

    public static void sendRetryRequest() {
        // Type 131 with no data, framed unencrypted with 65535; notifyListeners calls it for
        // expired and bad-sequence replies.
        transmit(Envelope.frame(encodeFrame((short) 131, null), 65535));
    }

    public static void sendSessionClose() {
        sendEncoded(encodeFrame((short) 38, null));
    }

    public static void sendDeviceQuery() {
        sendEncoded(encodeFrame((short) 32, null));
    }

    public static void sendConfigQuery() {
        sendEncoded(encodeFrame((short) 266, null));
    }

    public static void sendFactoryQuery() {
        sendEncoded(encodeFrame((short) 270, null));
    }

    public static void sendPlainData(byte[] bytes) {
        // This and sendFlaggedData both send type 36 and differ only in the trailing byte, 0 or 1.
        sendEncoded(encodeFrameWithSuffix((short) 36, bytes, Byte.valueOf((byte) 0)));
    }

    public static void sendFlaggedData(byte[] bytes) {
        sendEncoded(encodeFrameWithSuffix((short) 36, bytes, Byte.valueOf((byte) 1)));
    }

    public static void sendPayload(byte[] plain) {
        sendEncoded(encodeFrame((short) 13, plain));
    }

    public static void sendDirectPayload(byte[] bytes) {
        // Skips encryption, like sendSegment and sendHeartbeat.
        transmit(Envelope.frame(encodeFrame((short) 133, bytes), 65535));
    }

    public static void sendFirmwareInfo(FwInfoModel fwInfo) {
        // The firmware and Wi-Fi requests send the model's JSON text as the payload data.
        sendEncoded(encodeFrame((short) 12, fwInfo.toJson()));
    }

    public static void sendWifiFirmwareInfo(WifiFwInfo wifiFw) {
        sendEncoded(encodeFrame((short) 256, wifiFw.toJson()));
    }

    public static void sendWifiSegmentInfo(WifiSegmentInfo segment) {
        sendEncoded(encodeFrame((short) 257, segment.toJson()));
    }

    public static void sendWifiSegmentUpdate(WifiSegmentInfo segment) {
        sendEncoded(encodeFrame((short) 259, segment.toJson()));
    }

    public static void sendWifiFirmwareUpdate(WifiFwInfo fw) {
        sendEncoded(encodeFrame((short) 264, fw.toJson()));
    }

    public static void sendWifiFirmwareStatus(WifiFwInfo fw) {
        sendEncoded(encodeFrame((short) 261, fw.toJson()));
    }

    public static void sendAckRequest() {
        // Sent by notifyListeners on the first challenge-number error for a listener.
        sendEncoded(encodeFrame((short) 512, null));
    }

    public static void sendWifiFirmwareRequest(WifiFwInfo fw) {
        sendEncoded(encodeFrame((short) 260, fw.toJson()));
    }

    public static void sendSegment(SegmentPart part) {
        transmit(Envelope.frame(encodeFrame((short) 258, part.toJson()), 65535));
    }

    public static void sendFirmwareUpdate(FwInfoModel fwInfo) {
        sendEncoded(encodeFrame((short) 28, fwInfo.toJson()));
    }

    /**
     * Supplies onFailure for both the encryptAsync and decryptAsync callbacks, so subclasses only
     * implement onSuccess. Each listener gets a new status-only bundle through onSend, without the
     * status checks of notifyListeners.
     */
    private abstract static class DecryptionFailureHandler implements CryptoCallback {
        @Override
        public void onFailure() {
            for (RetryableMessage listener : listeners)
                listener.onSend(BundleFactory.newWriter().setStatus((short) StatusCode.DECRYPTION_FAILURE.ordinal()).build());
        }
    }
}
