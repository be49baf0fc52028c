/*
 * Fills a message bundle with fields read from its little-endian body, choosing the layout by the
 * bundle's message type. MessageDispatcher calls parse after stripping the 12-byte header, and
 * calls parseEmptyBody for payloads that skip header validation. Each layout reads fixed offsets
 * and hands the values to BundleFactory's writer together with a status. notifyListeners later
 * uses that status to choose between reply, retry and error.
 */
package com.sysania.fridaylock.utils.message;

import android.os.Bundle;

import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.message.bundle.BundleFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes little-endian message bodies into named fields. Each parser writes into the given bundle
 * and parse returns that same instance. Short bodies throw BufferUnderflowException, which the
 * caller catches.
 */
class MessageParser {

    private static final String TAG = "f";

    static Bundle parse(Bundle bundle) {
        // Type 8 and unknown types add no fields and set no status here, and null or empty bundles
        // pass through unchanged.
        if (bundle != null && bundle.size() != 0)
            switch (bundle.getShort("EXTRA_MESSAGE_TYPE")) {
                case 1:
                case 128:
                    parseCommandReply(bundle);
                    break;
                case 2:
                    parseVersionInfo(bundle);
                    break;
                case 8:
                    break;
                case 16:
                    parseSessionInit(bundle);
                    break;
                case 33:
                    parseEventCounters(bundle);
                    break;
                case 37:
                    parseDataBlock(bundle);
                    break;
                case 39:
                    parseSensorRead(bundle);
                    break;
                case 130:
                    parseHashReply(bundle);
                    break;
                case 132:
                    parseDeviceState(bundle);
                    break;
                case 265:
                    parseStatusReport(bundle);
                    break;
                case 267:
                    parseRecord(bundle);
                    break;
                case 271:
                    parseConfig(bundle);
                    break;
                default:
                    Logger.logError(TAG, "parse() case default");
                    break;
            }
        return bundle;
    }

    private static void parseStatusReport(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // A leading short is skipped, and the nine fields after it take 28 bytes, so the body
        // needs at least 30.
        buffer.getShort();

        int firstInt = buffer.getInt();
        short firstShort = buffer.getShort();
        int secondInt = buffer.getInt();
        int thirdInt = buffer.getInt();
        short secondShort = buffer.getShort();
        int fourthInt = buffer.getInt();
        short thirdShort = buffer.getShort();
        int fifthInt = buffer.getInt();
        short fourthShort = buffer.getShort();

        BundleFactory.wrapWriter(bundle)
                .setStatus((short) 0)
                .put(firstInt, firstShort, secondInt, thirdInt, secondShort, fourthInt, thirdShort, fifthInt, fourthShort);
    }

    private static void parseDataBlock(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte type = buffer.get();
        // The second byte becomes the bundle status instead of a fixed 0, so it is what
        // notifyListeners tests.
        byte cState = buffer.get();

        short backEnd = buffer.getShort();

        int len;

        // payload length depends on the data kind
        switch (backEnd) {
            case 1:
            case 2:
            case 8:
                len = 1;
                break;
            case 3:
                len = 32;
                break;
            case 4:
                len = 64;
                break;
            case 5:
            case 6:
            case 7:
                len = 2;
                break;
            case 0:
            default:
                len = 0;
                break;
        }

        // Example: kind 3 needs 4 header bytes plus 32, so a 36-byte body. Kind 0 and unknown
        // kinds read nothing and store an empty array, and a shorter body throws
        // BufferUnderflowException.
        byte[] payload = new byte[len];
        buffer.get(payload);

        BundleFactory.wrapWriter(bundle)
                .setStatus((short) cState)
                .put(type, backEnd, payload);
    }

    private static void parseRecord(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte type = buffer.get();
        byte dataType = buffer.get();

        // Everything after the two leading bytes is kept, so a body of exactly 2 bytes gives an
        // empty payload.
        byte[] payload = new byte[buffer.remaining()];
        buffer.get(payload);

        BundleFactory.wrapWriter(bundle).setStatus((short) 0)
                .put(type, dataType, payload);
    }

    private static void parseConfig(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Needs 10 bytes: one short and two ints.
        short backEnd = buffer.getShort();

        int value = buffer.getInt();
        int time = buffer.getInt();

        BundleFactory.wrapWriter(bundle).setStatus((short) 0)
                .put(backEnd, value, time);
    }

    private static void parseEventCounters(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Reads 23 bytes in this order: three ints, one byte and five shorts.
        int resetReason = buffer.getInt();
        int currentTime = buffer.getInt();
        int resetTime = buffer.getInt();

        byte initialized = buffer.get();

        short revs = buffer.getShort();
        short angle = buffer.getShort();
        short gyro = buffer.getShort();
        short lockedAngle = buffer.getShort();
        short unlockedAngle = buffer.getShort();

        BundleFactory.wrapWriter(bundle).setStatus((short) 0)
                .put(resetReason, currentTime, resetTime, initialized, revs, angle, gyro, lockedAngle, unlockedAngle);
    }

    private static void parseSensorRead(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Needs 4 bytes: two single bytes and one short.
        byte type = buffer.get();
        byte index = buffer.get();
        short value = buffer.getShort();

        BundleFactory.wrapWriter(bundle)
                .setStatus((short) 0)
                .put(type, index, value);
    }

    private static void parseSessionInit(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Reads four ints, 16 bytes in total.
        int timeStamp = buffer.getInt();
        int serialNumber = buffer.getInt();
        int dd = buffer.getInt();
        int fd = buffer.getInt();

        BundleFactory.wrapWriter(bundle).setStatus((short) 0)
                .put(timeStamp, serialNumber, dd, fd);
    }

    private static void parseVersionInfo(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        short type = buffer.getShort();
        // The reported code is offset by 17. A reported 0 becomes 17 and passes the multiple-of-17
        // reply test, while a reported 1 becomes 18 and is compared with the error codes; large
        // values wrap on the cast to short.
        short status = (short) (17 + buffer.getShort());

        BundleFactory.wrapWriter(bundle).put(type).setStatus(status);
    }

    private static void parseHashReply(Bundle bundle) {
        byte[] body = bundle.getByteArray("EXTRA_MESSAGE_BODY");

        // A null body leaves the bundle without a status, and Arrays.copyOfRange pads with zeros
        // when the body is shorter than 32 bytes.
        if (body != null)
            BundleFactory.wrapWriter(bundle).put(Arrays.copyOfRange(body, 0, 32)).setStatus((short) 0);
    }

    private static void parseDeviceState(Bundle bundle) {
        byte[] payload = bundle.getByteArray("EXTRA_MESSAGE_BODY");

        if (payload != null) {
            ByteBuffer buffer = ByteBuffer.wrap(payload);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            ((Buffer) buffer).position(32);

            // The four ints occupy offsets 32 to 47, so the payload needs at least 48 bytes; bytes
            // 48 to 63 are not read.
            int fd = buffer.getInt();
            int t = buffer.getInt();
            int o = buffer.getInt();
            int n = buffer.getInt();

            int duration = 0;
            // array() is the whole wrapped payload, so duration is read only from bodies of 68
            // bytes or more and stays 0 otherwise.
            if (buffer.array().length >= 68) {
                ((Buffer) buffer).position(64);
                duration = buffer.getInt();
            }

            BundleFactory.wrapWriter(bundle).put(Arrays.copyOfRange(payload, 0, 32)).put(fd, t, o, n).put(duration).setStatus((short) 0);
        }
    }

    private static void parseCommandReply(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Reads 10 bytes. The status comes from the reply itself, so it decides which
        // notifyListeners branch runs.
        short type = buffer.getShort();
        int sqn = buffer.getInt();
        short hash = buffer.getShort();
        short status = buffer.getShort();

        BundleFactory.wrapWriter(bundle)
                .put(type)
                .put(sqn)
                .putShort(hash)
                .setStatus(status);
    }

    /**
     * Leaves the raw body as it is and only sets status 0, so listeners see the payload unparsed.
     */
    static Bundle parseEmptyBody(Bundle bundle) {
        ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray("EXTRA_MESSAGE_BODY"));
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        return BundleFactory.wrapWriter(bundle).setStatus((short) 0).build();
    }
}
