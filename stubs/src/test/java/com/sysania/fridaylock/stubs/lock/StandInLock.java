package com.sysania.fridaylock.stubs.lock;

/*
 * Stand-in for the lock itself (its radio and firmware), for tests and the README run command.
 * Under Robolectric's Bluetooth shadows it advertises service 0xFE3F with manufacturer data (company
 * 0xFFFF, 4-byte id = the lock code, flags, FSN) to every running scan, and is the GATT peer of the
 * phone: data service 0xFE3F (write 0x0002, notify 0x0003) and the HomeKit lock management service
 * 0x44 with its command characteristic. Callbacks reach the app on the lock's own thread, as they
 * would from the radio. It keeps its own state (bolt, FSN, clock, calibration, settings 1-8 with the
 * Wi-Fi credentials in 3 and 4, key slots and their last sequence numbers) and answers each message
 * from it, through the app's own segment, envelope and crypto classes: 131 -> 132, 512 -> 1, 32 -> 33,
 * 9 -> 1 and 2, 38 -> 39, 5 -> 1, 36 -> 37, and in setup 129 -> 130, 26 -> 1 (see setupCode).
 * Firmware above 91 checks the challenge, older firmware the time and sequence number. Frames for
 * the server (key marker 0) are not sealed here: the lock sends
 * 0x81 event (what, slot, FSN), 0x82 time request and 0x83 ack (op); the server sends op 1 key grant
 * (slot, 32-byte phone key), op 2 time (seconds since 1 Jan 2015) and op 3 flash. Below 10 % battery
 * it advertises the low-battery flag (8) and refuses to move its bolt (status 14). Firmware files
 * (12/28, then 13 or 133 per ack), the Wi-Fi module (264 -> 265, 256-261), Wi-Fi status (270 -> 271)
 * and scan (266 -> 267s) are answered in the "firmware files and Wi-Fi" section.
 */

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sysania.fridaylock.bluetoothlegatt.BluetoothLeService;
import com.sysania.fridaylock.utils.crypto.CryptoManager;
import com.sysania.fridaylock.utils.message.envelope.Envelope;
import com.sysania.fridaylock.utils.message.segment.SegmentAssembler;
import com.sysania.fridaylock.utils.message.segment.SegmentReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class StandInLock {
    private static final UUID DATA = UUID.fromString("0000fe3f-0000-1000-8000-00805f9b34fb"),
            WRITE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb"),
            NOTIFY = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb"),
            HOMEKIT = UUID.fromString("00000044-0000-1000-8000-0026BB765291"),
            COMMAND = UUID.fromString("22db1000-6ea8-4c3a-a391-01a976306528"),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PLAIN = 0xFFFF, SETUP = 0xFFFE, SERVER = 0;

    private final byte[] id;
    private int firmware;
    private final KeyPair keys;
    private final BluetoothDevice device;
    private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lock-air");
        t.setDaemon(true);
        return t;
    });
    private final Handler advertiser = new Handler(Looper.getMainLooper());
    private final SegmentAssembler assembler = new SegmentAssembler();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> phoneKeys = new HashMap<>(), settings = new HashMap<>();
    private final Map<Integer, Integer> sequences = new HashMap<>();
    private final byte[] challenge = new byte[6];
    private volatile boolean inReach;
    private boolean open, timeValid = true;
    private int fsn, lastOp, drift, calibration = 3;   // calibration bits: 1 closed, 2 open position known
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;

    /** A lock with this code (8 hex digits) and firmware (application) version; above 91 it speaks the new protocol. */
    public StandInLock(String code, int firmware) {
        id = new byte[4];
        for (int i = 0; i < 4; i++) id[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        this.firmware = firmware;
        try {
            KeyPair made = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            KeyFactory factory = KeyFactory.getInstance("X25519");   // the form the app's crypto class reads keys in
            keys = new KeyPair(factory.generatePublic(new X509EncodedKeySpec(made.getPublic().getEncoded())),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(made.getPrivate().getEncoded())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("F0:0D:%s:%s:%s:%s",
                code.substring(0, 2), code.substring(2, 4), code.substring(4, 6), code.substring(6, 8)));
        shadowOf(device).setGattConnectionInterceptor(this::link);
    }

    /**
     * Starts advertising. On the phone's side it turns Bluetooth and location on (Android scans for
     * BLE only with both, and with the location permission) and lets the app bind its BLE service.
     */
    public StandInLock putInReach() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent service = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                service.getComponent(), Robolectric.setupService(BluetoothLeService.class).onBind(service));
        inReach = true;
        advertiser.post(this::advertise);
        return this;
    }

    /** Out of reach: no advertising, a link drops and new links fail. */
    public void leaveReach() {
        inReach = false;
        on(() -> {
            if (link != null) phone.onConnectionStateChange(link, 8, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    public String code() {
        StringBuilder s = new StringBuilder();
        for (byte b : id) s.append(String.format("%02X", b));
        return s.toString();
    }

    /** The lock's public key as the app and the server keep it (Base64). */
    public String publicKey() {
        return Base64.encodeToString(raw(keys.getPublic().getEncoded()), Base64.NO_WRAP);
    }

    /** Gives a phone's public key (32 bytes) a key slot, as setup or the server does. */
    public synchronized void addKey(int slot, byte[] phoneKey) {
        phoneKeys.put(slot, phoneKey);
    }

    public synchronized boolean hasKey(int slot) {
        return phoneKeys.containsKey(slot);
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isCalibrated() {
        return calibration == 3;
    }

    public synchronized boolean isTimeValid() {
        return timeValid;
    }

    /** The stored value of setting 1-8, or null. */
    public synchronized byte[] setting(int param) {
        return settings.get(param);
    }

    /** Sets setting 1-8, as an earlier phone did. */
    public synchronized void setSetting(int param, byte... value) {
        settings.put(param, value);
    }

    /** Someone turns the knob by hand. */
    public synchronized void turnKnob() {
        move(!open, 3);
    }

    /** Forgets the calibrated bolt positions, as after mounting on another door. */
    public synchronized void forgetCalibration() {
        calibration = 0;
    }

    /** Moves the clock by this many seconds; a clock moved before the start of 2015 counts as not set. */
    public synchronized void moveClock(int seconds) {
        drift += seconds;
        timeValid = clock() > 0;
    }

    // ------------------------------------------------------------------ radio

    private synchronized void advertise() {
        if (!inReach) return;
        byte[] record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 1, 6, 3, 3, 0x3F, (byte) 0xFE, 10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}).put(id)
                .put((byte) ((phoneKeys.isEmpty() ? 1 : 0) | (timeValid ? 0 : 2) | (battery < 10 ? 8 : 0))).putShort((short) fsn).array();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getActiveScans())) {
                if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        advertiser.postDelayed(this::advertise, 500);
    }

    /** A new GATT client of this device: offer the services and stand between the shadow and the app. */
    private void link(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService homeKit = new BluetoothGattService(HOMEKIT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        out.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        data.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        data.addCharacteristic(out);
        homeKit.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        shadow.addDiscoverableService(data);
        shadow.addDiscoverableService(homeKit);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                boolean up = inReach && state == BluetoothProfile.STATE_CONNECTED;
                on(() -> {
                    if (up) {
                        link = g;
                        phone = app;
                        notify = out;
                        assembler.reset();
                    }
                    app.onConnectionStateChange(g, up ? status : 133, up ? state : BluetoothProfile.STATE_DISCONNECTED);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                on(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                on(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                on(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    if (WRITE.equals(c.getUuid())) receive(value);
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                on(() -> app.onCharacteristicRead(g, c, value, status));
            }
        });
    }

    /** Runs on the lock's thread; like the framework, logs what the app's callback throws. */
    private void on(Runnable callback) {
        air.execute(() -> {
            try {
                callback.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /** Sends a frame to the phone as notifications, while the link is up. */
    private void send(int marker, byte[] payload) {
        if (link == null || !inReach || shadowOf(link).isClosed()) return;
        SegmentReader reader = new SegmentReader(Envelope.frame(payload, marker), false);
        while (reader.hasNext()) {
            byte[] segment = reader.next();
            notify.setValue(segment);
            phone.onCharacteristicChanged(link, notify, segment);
        }
    }

    // ------------------------------------------------------------------ firmware

    private synchronized void receive(byte[] segment) {
        assembler.add(segment);
        if (!assembler.isComplete()) return;
        byte[] frame = assembler.drain();
        int marker = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        byte[] payload = Arrays.copyOfRange(frame, 2, frame.length);
        if (marker == SERVER) {
            fromServer(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
        } else if (marker == PLAIN) {
            message(-1, payload);
        } else {
            byte[] plain = phoneKeys.containsKey(marker) ? crypto(marker).decrypt(payload) : null;
            if (plain != null) message(marker, plain);
            else reply(-1, 1, ack(-1, 0, 1));   // invalid signature
        }
    }

    private void message(int slot, byte[] message) {
        ByteBuffer m = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        int type = m.getShort(), time = 0, seq;
        byte[] sent = new byte[6];
        if (m.getShort() > 1) {
            seq = m.getShort();
            m.get(sent);
        } else {
            time = m.getInt();
            seq = m.getShort();
            m.getShort();
        }
        if (slot >= 0 && type != 512) {
            int status = firmware > 91 ? (Arrays.equals(sent, challenge) ? 0 : 10)
                    : Math.abs(time - clock()) > 60 ? 4 : seq <= sequences.getOrDefault(slot, 0) ? 8 : 0;
            if (status != 0) {
                reply(slot, 1, ack(slot, type, status));
                return;
            }
            sequences.put(slot, seq);
        }
        switch (slot < 0 && type != 131 ? -1 : type) {
            case 131:
                reply(-1, 132, ByteBuffer.allocate(68).order(ByteOrder.LITTLE_ENDIAN).put(raw(keys.getPublic().getEncoded()))
                        .putInt(firmware).putInt(sd).putInt(3).putInt(bl).putInt(64, timeValid ? clock() : 0).array());
                if (!timeValid) send(SERVER, new byte[]{(byte) 0x82});
                break;
            case 512:
                reply(slot, 1, ack(slot, 512, 0));
                break;
            case 32:
                reply(slot, 33, ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(clock()).putInt(0)
                        .put((byte) calibration).putShort((short) fsn).putShort((short) (open ? 90 : 0)).array());
                break;
            case 9:
                boolean unlock = m.get() == 2;
                int refusal = battery < 10 ? 14 : isCalibrated() ? 0 : 16;   // 14: battery too low, 16: not calibrated
                reply(slot, 1, ack(slot, 9, refusal));
                if (refusal == 0) {
                    move(unlock, unlock ? 2 : 1);
                    reply(slot, 2, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 9).putShort((short) 0).array());
                    send(SERVER, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x81).put((byte) lastOp)
                            .putShort((short) slot).putShort((short) fsn).array());
                }
                break;
            case 38:
                reply(slot, 39, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) (open ? 3 : 2))
                        .put((byte) lastOp).putShort((short) fsn).array());
                break;
            case 5:   // calibration steps: 1 and 2 start, 4 keeps the closed and 3 the open position
                int step = m.getShort();
                if (step == 3 || step == 4) {
                    calibration |= step == 4 ? 1 : 2;
                    open = step == 3;
                }
                reply(slot, 1, ack(slot, 5, 0));
                break;
            case 36:   // u16 setting, its value, then 1 to read or 0 to write
                int param = m.getShort();
                byte[] value = Arrays.copyOfRange(message, m.position(), message.length - 1);
                if (message[message.length - 1] == 0) settings.put(param, value);
                byte[] stored = settings.getOrDefault(param, value.length == 0 ? value : new byte[value.length]);
                reply(slot, 37, ByteBuffer.allocate(4 + stored.length).order(ByteOrder.LITTLE_ENDIAN)
                        .put(message[message.length - 1]).put((byte) 0).putShort((short) param).put(stored).array());
                break;
            default:
                if (!setup(slot, type, Arrays.copyOfRange(message, m.position(), message.length))
                        && !firmwareOrWifi(slot, type, Arrays.copyOfRange(message, m.position(), message.length))) {
                    reply(slot, 1, ack(slot, type, 3));   // invalid state for this command
                }
        }
    }

    private void fromServer(ByteBuffer frame) {
        byte op = frame.get();
        if (op == 1) {
            int slot = frame.getShort();
            byte[] key = new byte[32];
            frame.get(key);
            phoneKeys.put(slot, key);
            setupDone(slot, key);
        } else if (op == 2) {
            drift += frame.getInt() - clock();
            timeValid = true;
        } else if (op == 3) {
            flashStaged();
        }
        send(SERVER, new byte[]{(byte) 0x83, op});
    }

    // ------------------------------------------------------------------ setup (messages 129, 26; the server's key grant)

    private final String setupCode = String.format("%08d", random.nextInt(100_000_000));

    /** The setup code printed on the lock, 8 digits. */
    public String setupCode() {
        return setupCode;
    }

    /**
     * While no phone holds a slot, a plaintext 129 (the phone's key) opens a setup session (frames with
     * marker 0xFFFE, sealed with that key), answered by a plaintext 130; in the session 26 carries the
     * setup code, acked with status 0 or 7 (invalid code, which ends the session). False for other types.
     */
    private boolean setup(int slot, int type, byte[] body) {
        if (type == 129 && slot < 0 && phoneKeys.keySet().stream().allMatch(k -> k == SETUP)) {
            phoneKeys.put(SETUP, body);
            reply(-1, 130, raw(keys.getPublic().getEncoded()));
        } else if (type == 26 && slot == SETUP) {
            boolean right = setupCode.equals(new String(body, StandardCharsets.UTF_8));
            reply(SETUP, 1, ack(SETUP, 26, right ? 0 : 7));
            if (!right) phoneKeys.remove(SETUP);
        } else {
            return false;
        }
        return true;
    }

    /** The server granted a slot to the phone of the setup session: the session ends with event 4 (setup done) in that slot. */
    private void setupDone(int slot, byte[] key) {
        if (Arrays.equals(key, phoneKeys.get(SETUP))) {
            phoneKeys.remove(SETUP);
            reply(slot, 2, event(4, 0));
        }
    }

    // ------------------------------------------------------------------ firmware files and Wi-Fi (messages 12-13, 28, 133, 256-271)

    private final Map<String, String> networks = new LinkedHashMap<>();   // SSID -> password
    private final Map<String, Integer> signals = new LinkedHashMap<>();   // SSID -> dBm
    private int sd = 0x8C, bl = 2, battery = 100, imageSlot;
    private JsonObject image;                                            // the firmware file being received
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Map<Integer, Integer> staged = new HashMap<>();        // complete files: type -> version
    private int wifiVersion = 1, wifiSegments, wifiTotal, progressSegment, progressData, progressStatus;
    private JsonObject wifiImage, segment;
    private byte[] segmentData;
    private final Map<Integer, byte[]> segments = new HashMap<>();

    /** A Wi-Fi network in the lock's reach, with its password and signal strength (dBm). */
    public synchronized void addNetwork(String ssid, String password, int rssi) {
        networks.put(ssid, password);
        signals.put(ssid, rssi);
    }

    /** The battery charge in percent; below 20 the lock takes no firmware, below 10 it moves no bolt. */
    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    /** The application firmware version the lock runs. */
    public synchronized int firmware() {
        return firmware;
    }

    /** The Wi-Fi module's firmware version. */
    public synchronized int wifiFirmware() {
        return wifiVersion;
    }

    /** Handles the firmware and Wi-Fi messages; false for any other type. Only 133 and 258 come in plaintext. */
    private boolean firmwareOrWifi(int slot, int type, byte[] body) {
        if ((slot < 0) != (type == 133 || type == 258)) return false;
        switch (type) {
            case 270:
                reply(slot, 271, ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort((short) wifiState()).array());
                return true;
            case 266:
                scan(slot);
                return true;
            case 12:
            case 28:
                firmwareFile(slot, type, json(body));
                return true;
            case 13:
            case 133:
                chunk(slot, type, body);
                return true;
            case 264:
                reply(slot, 265, wifiModuleInfo());
                return true;
            case 256: case 257: case 258: case 259: case 260: case 261:
                wifiModule(slot, type, json(body));
                return true;
            default:
                return false;
        }
    }

    /** 2 off, 3 joined, 5 no such network, 6 wrong password (the order of the app's Wi-Fi states). */
    private int wifiState() {
        String ssid = text(settings.get(3));
        if (ssid.isEmpty()) return 2;
        if (!networks.containsKey(ssid)) return 5;
        return networks.get(ssid).equals(text(settings.get(4))) ? 3 : 6;
    }

    /** 266: an ack, one 267 {channel, dBm, SSID} per network in reach, then the event. */
    private void scan(int slot) {
        reply(slot, 1, ack(slot, 266, 0));
        int channel = 1;
        for (Map.Entry<String, Integer> n : signals.entrySet()) {
            byte[] ssid = n.getKey().getBytes(StandardCharsets.UTF_8);
            reply(slot, 267, ByteBuffer.allocate(2 + ssid.length).put((byte) channel++).put((byte) (int) n.getValue()).put(ssid).array());
        }
        reply(slot, 2, event(266, 0));
    }

    /** 12 starts a file, 28 resumes it at resumePosition. */
    private void firmwareFile(int slot, int type, JsonObject info) {
        if (battery < 20) {
            reply(slot, 1, ack(slot, type, 14));   // battery too low
            return;
        }
        byte[] kept = Arrays.copyOf(received.toByteArray(), type == 28 ? Math.min(info.get("resumePosition").getAsInt(), received.size()) : 0);
        received.reset();
        received.write(kept, 0, kept.length);
        image = info;
        imageSlot = slot;
        reply(slot, 1, ack(slot, type, 0));
    }

    /** A piece of the file; once all of it is there, its CRC decides the event's status. */
    private void chunk(int slot, int type, byte[] data) {
        int ackType = slot < 0 ? 128 : 1;
        if (image == null) {
            reply(slot, ackType, ack(slot, type, 3));
            return;
        }
        received.write(data, 0, data.length);
        reply(slot, ackType, ack(slot, type, 0));
        if (received.size() >= image.get("roundedSize").getAsInt()) {
            boolean whole = crc16(received.toByteArray()) == image.get("CRC").getAsShort();
            if (whole) staged.put(image.get("type").getAsInt(), image.get("version").getAsInt());
            reply(imageSlot, 2, event(12, whole ? 0 : 4));   // 4: internal failure
            image = null;
            received.reset();
        }
    }

    /** Server op 3: the complete files become the running firmware, and the lock restarts (the phone sees the link time out). */
    private void flashStaged() {
        firmware = staged.getOrDefault(1, firmware);
        sd = staged.getOrDefault(2, sd);
        bl = staged.getOrDefault(3, bl);
        staged.clear();
        on(() -> {
            if (link != null) phone.onConnectionStateChange(link, 8, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    /** 265: current image, the image being received, and how far it got. */
    private byte[] wifiModuleInfo() {
        return ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0)
                .putInt(wifiVersion).putShort((short) wifiSegments).putInt(wifiTotal)
                .putInt(wifiImage == null ? 0 : wifiImage.get("version").getAsInt())
                .putShort((short) (wifiImage == null ? 0 : wifiImage.get("numberOfSegments").getAsInt()))
                .putInt(wifiImage == null ? 0 : wifiImage.get("totalSize").getAsInt())
                .putShort((short) progressSegment).putInt(progressData).putShort((short) progressStatus).array();
    }

    /** 256 image header, 257 segment header, 258 part {offset, data}, 259 segment done, 260 all done, 261 install. */
    private void wifiModule(int slot, int type, JsonObject json) {
        int status = 0;
        switch (type) {
            case 256:
                wifiImage = json;
                segments.clear();
                progressSegment = progressData = 0;
                progressStatus = 1;
                break;
            case 257:
                segment = json;
                segmentData = new byte[json.get("size").getAsInt()];
                progressSegment = json.get("segmentNumber").getAsInt();
                progressData = 0;
                progressStatus = 2;
                break;
            case 258:
                byte[] data = bytes(json.get("data"));
                System.arraycopy(data, 0, segmentData, json.get("offset").getAsInt(), data.length);
                progressData = json.get("offset").getAsInt() + data.length;
                reply(-1, 128, ack(-1, 258, 0));
                return;
            case 259:
                if (Arrays.equals(sha256(segmentData), bytes(segment.get("shaBytes")))) {
                    segments.put(progressSegment, segmentData);
                    progressStatus = 4;
                } else {
                    status = 9;   // internal failure
                }
                break;
            case 260:
                status = wifiImage != null && segments.size() == wifiImage.get("numberOfSegments").getAsInt() ? 0 : 3;
                progressStatus = status == 0 ? 5 : progressStatus;
                break;
            default:   // 261
                status = progressStatus == 5 ? 0 : 3;
                if (status == 0) {
                    wifiVersion = wifiImage.get("version").getAsInt();
                    wifiSegments = segments.size();
                    wifiTotal = wifiImage.get("totalSize").getAsInt();
                    progressStatus = 7;
                }
        }
        reply(slot, 1, ack(slot, type, status));
    }

    /** Type 2: responds to, status. */
    private static byte[] event(int type, int status) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type).putShort((short) status).array();
    }

    private static JsonObject json(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static byte[] bytes(JsonElement array) {
        return new Gson().fromJson(array, byte[].class);
    }

    /** The text of a setting, up to its first zero byte. */
    private static String text(byte[] value) {
        int end = 0;
        while (value != null && end < value.length && value[end] != 0) end++;
        return value == null ? "" : new String(value, 0, end, StandardCharsets.UTF_8);
    }

    /** CRC-16/CCITT (poly 0x1021, start 0xFFFF), as the lock checks a firmware file. */
    private static short crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return (short) crc;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void move(boolean unlock, int op) {
        open = unlock;
        lastOp = op;
        fsn++;
    }

    /** Type 1: responds to, sequence number, hash, status. */
    private byte[] ack(int slot, int type, int status) {
        return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type)
                .putInt(sequences.getOrDefault(slot, 0)).putShort((short) 0).putShort((short) status).array();
    }

    /** Puts the header (new protocol: a fresh challenge; old: the lock's time) on a reply and sends it. */
    private void reply(int slot, int type, byte[] body) {
        ByteBuffer out = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type);
        if (firmware > 91) {
            random.nextBytes(challenge);
            out.putShort((short) 2).putShort((short) 0).put(challenge);
        } else {
            out.putShort((short) 1).putInt(clock()).putInt(0);
        }
        byte[] message = out.put(body).array();
        send(slot < 0 ? PLAIN : slot, slot < 0 ? message : crypto(slot).encrypt(message));
    }

    /** The app's crypto class, holding the lock's key pair and the phone key of this slot. */
    private CryptoManager crypto(int slot) {
        CryptoManager crypto = new CryptoManager();
        ReflectionHelpers.setField(crypto, "keyPair", keys);
        crypto.setKey(phoneKeys.get(slot));
        return crypto;
    }

    private int clock() {
        return now() + drift;
    }

    /** Seconds since 1 Jan 2015, local time, as the app counts. */
    private static int now() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2015, Calendar.JANUARY, 1);
        return (int) ((System.currentTimeMillis() - start.getTimeInMillis()) / 1000);
    }

    private static byte[] raw(byte[] x509) {
        return Arrays.copyOfRange(x509, x509.length - 32, x509.length);
    }
}
