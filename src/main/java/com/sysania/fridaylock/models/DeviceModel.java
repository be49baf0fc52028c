/*
 * Models one advertising lock as seen over Bluetooth: the constructor stores the raw advertisement
 * as uppercase hex inside a LockDataModel, and setters then fill in versions, ids, the advertised
 * flag byte, a challenge and motor angles. LockDataModel is created lazily by checkDataModel
 * whenever the manufacture data or key accessors find it null. Instances move between components
 * via Parcel, and can be read by Gson as a string-keyed map; both paths skip the transient RSSI,
 * remote, Wi-Fi and scan fields.
 */
package com.sysania.fridaylock.models;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.sysania.fridaylock.utils.WifiResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two models are equal when they wrap an equal BluetoothDevice, so scan results for the same
 * device match regardless of their other fields.
 */
public class DeviceModel extends ConvertModel implements Parcelable {
  public static final Parcelable.Creator<DeviceModel> CREATOR =
      new Parcelable.Creator<DeviceModel>() {
        public DeviceModel createFromParcel(Parcel source) {
          return new DeviceModel(source);
        }

        public DeviceModel[] newArray(int size) {
          return new DeviceModel[size];
        }
      };
  private static final String DOT = ".";
  /**
   * Bit masks tested against the first byte of the advertised flags; for flags[0] = 0x0A (8 | 2)
   * only isLowBattery and isTimeInvalid return true.
   */
  private static final int FLAG_LOW_BATTERY = 8;
  private static final int FLAG_SERVER_NEEDED = 4;
  private static final int FLAG_SETUP_ALLOWED = 1;
  private static final int FLAG_TIME_INVALID = 2;
  private BluetoothDevice device;
  private LockDataModel lockData;
  private int keyId = 65535;
  private int lockId = 0;
  private int sdVersion = 0, appVersion = 0, blVersion = 0, hwVersion = 0, wifiVersion = 0;
  /**
   * Counter handed out by getSequence, which pre-increments, so a fresh model yields 2 first.
   */
  private short sequence = 1;
  private int timeSpan = 0;
  private byte[] flags;
  private byte[] challenge;
  private int FSN;
  private int currntAngle;
  private int lockedAngle;
  private int unlockedAngle;

  /**
   * Transient fields are not written by writeToParcel and are skipped by Gson's default exclusion,
   * so they must be set again after either kind of restore.
   */
  private transient int rssi;
  private transient boolean isRemote;
  private transient WifiResult wifiStatus;

  private transient boolean latestCommand;
  private transient ArrayList<LockWifiScanResult> scannedList;
  private ReadLockConfig readLockConfig;
  private LockDebugInfo debugInfo;

  /**
   * The advertisement bytes are hex-encoded and uppercased before storage, e.g. {0x1a, 0x2b}
   * becomes "1A2B".
   */
  public DeviceModel(BluetoothDevice device, byte[] data) {
    this.device = device;
    this.lockData =
        new LockDataModel(org.libsodium.jni.encoders.Encoder.HEX.encode(data).toUpperCase());
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
   * one side without the other shifts every later value.
   */
  private DeviceModel(Parcel in) {
    this.device = (BluetoothDevice) in.readValue(BluetoothDevice.class.getClassLoader());
    this.lockData = (LockDataModel) in.readValue(LockDataModel.class.getClassLoader());
    this.keyId = in.readInt();
    this.lockId = in.readInt();
    this.sdVersion = in.readInt();
    this.appVersion = in.readInt();
    this.blVersion = in.readInt();
    this.hwVersion = in.readInt();
    this.wifiVersion = in.readInt();
    this.sequence = (short) in.readInt();
    this.timeSpan = in.readInt();
    this.flags = in.createByteArray();
    this.challenge = in.createByteArray();
    this.FSN = in.readInt();
    this.currntAngle = in.readInt();
    this.lockedAngle = in.readInt();
    this.unlockedAngle = in.readInt();
  }

  public int getRssi() {
    return rssi;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  /**
   * Gson needs this reified Type to deserialize a JSON object into a HashMap from String to
   * DeviceModel, because generic type arguments are erased at runtime.
   */
  public static Type getListTokenType() {
    return new TypeToken<HashMap<String, DeviceModel>>() {
    }.getType();
  }

  public WifiResult getWifiStatus() {
    return wifiStatus;
  }

  public void setWifiStatus(WifiResult wifiStatus) {
    this.wifiStatus = wifiStatus;
  }

  public int getLockedAngle() {
    return lockedAngle;
  }

  /**
   * Reads the first two bytes as a signed little-endian short, e.g. {0x34, 0x12} gives 4660 and
   * {0xFF, 0xFF} gives -1; an empty array resets FSN to 0.
   */
  public void setFSNFromArray(byte[] array) {
    if (array.length > 0) {
      this.FSN = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getShort();
    } else {
      this.FSN = 0;
    }
  }

  public int getUnlockedAngle() {
    return unlockedAngle;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.device);
    dest.writeValue(this.lockData);
    dest.writeInt(this.keyId);
    dest.writeInt(this.lockId);
    dest.writeInt(this.sdVersion);
    dest.writeInt(this.appVersion);
    dest.writeInt(this.blVersion);
    dest.writeInt(this.hwVersion);
    dest.writeInt(this.wifiVersion);
    // The short sequence is widened to int here and narrowed back by the reading constructor.
    dest.writeInt(this.sequence);
    dest.writeInt(this.timeSpan);
    dest.writeByteArray(this.flags);
    dest.writeByteArray(this.challenge);
    dest.writeInt(this.FSN);
    dest.writeInt(this.currntAngle);
    dest.writeInt(this.lockedAngle);
    dest.writeInt(this.unlockedAngle);
  }

  public boolean latestCommand() {
    return latestCommand;
  }

  public void setLatestCommand(boolean latestCommand) {
    this.latestCommand = latestCommand;
  }

  public int getTimeSpan() {
    return timeSpan;
  }

  public void setTimeSpan(int timeSpan) {
    this.timeSpan = timeSpan;
  }

  public int getHwVersion() {
    return hwVersion;
  }

  public void setHwVersion(int hwVersion) {
    this.hwVersion = hwVersion;
  }

  public int getBlVersion() {
    return blVersion;
  }

  public void setBlVersion(int blVersion) {
    this.blVersion = blVersion;
  }

  public int getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(int appVersion) {
    this.appVersion = appVersion;
  }

  public int getSdVersion() {
    return sdVersion;
  }

  public void setSdVersion(int sdVersion) {
    this.sdVersion = sdVersion;
  }

  public LockDataModel getLockData() {
    return lockData;
  }

  public String getManufactureData() {
    checkDataModel();
    return this.lockData.getLockManufacture();
  }

  public void setManufactureData(String manufactureData) {
    checkDataModel();
    this.lockData.setLockManufacture(manufactureData);
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public void setDevice(BluetoothDevice device) {
    this.device = device;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof DeviceModel
        && this.device.equals(((DeviceModel) obj).device);
  }

  /**
   * Stores the raw key bytes as Base64 without line breaks; getLockKey reverses this into a hex
   * string.
   */
  public void setLockKey(byte[] keyBytes) {
    checkDataModel();
    this.lockData.setLockPublicKey(Base64.encodeToString(keyBytes, Base64.NO_WRAP));
  }

  public String getLockKey() {
    checkDataModel();
    // A null stored key yields null instead of a decode attempt.
    return this.lockData.getLockPublicKey() == null
        ? null
        : org.libsodium.jni.encoders.Encoder.HEX.encode(
        Base64.decode(this.lockData.getLockPublicKey(), Base64.NO_WRAP));
  }

  /**
   * Unlike the byte-array overload, this stores the string exactly as given, with no Base64
   * encoding.
   */
  public void setLockKey(String keyHexStr) {
    checkDataModel();
    this.lockData.setLockPublicKey(keyHexStr);
  }

  /**
   * Called by each manufacture-data and key accessor so that a model restored without lock data
   * still has an object to read and write.
   */
  private void checkDataModel() {
    if (this.lockData == null) {
      this.lockData = new LockDataModel(null);
    }
  }

  public int getKeyId() {
    return keyId;
  }

  public void setKeyId(int keyId) {
    this.keyId = keyId;
  }

  public int getLockId() {
    return lockId;
  }

  public void setLockId(int lockId) {
    this.lockId = lockId;
  }

  /**
   * Increments before returning, so every call returns a new value; after 32767 the short wraps to
   * -32768.
   */
  public short getSequence() {
    return ++sequence;
  }

  public void setSequence(short sequence) {
    this.sequence = sequence;
  }

  // flags
  public void setFlags(byte[] advertiseFlags) {
    this.flags = advertiseFlags;
  }

  /**
   * Guards every flag check so a missing or empty flag array reads as all flags cleared instead of
   * throwing.
   */
  public boolean containFlags() {
    return flags != null && flags.length != 0;
  }

  public boolean isSetupAllowed() {
    return containFlags() && (flags[0] & FLAG_SETUP_ALLOWED) != 0;
  }

  public boolean isTimeInvalid() {
    return containFlags() && (flags[0] & FLAG_TIME_INVALID) != 0;
  }

  public boolean isServerNeeded() {
    return containFlags() && (flags[0] & FLAG_SERVER_NEEDED) != 0;
  }

  public boolean isLowBattery() {
    return containFlags() && (flags[0] & FLAG_LOW_BATTERY) != 0;
  }

  /**
   * An asterisk after the lock code marks a lock that allows setup; each other flag adds a
   * tab-terminated label only when set.
   */
  public String logAdvertiseInfo() {
    return " Lock Code : "
        + getManufactureData()
        + (isSetupAllowed() ? "*" : "")
        + "\t"
        + (isTimeInvalid() ? "Time invalid\t" : "")
        + (isServerNeeded() ? "Server needed\t" : "")
        + (isLowBattery() ? "Low Battery\t" : "")
        + "FSN "
        + this.FSN;
  }

  public boolean isRemote() {
    return isRemote;
  }

  public void setRemote(boolean remote) {
    isRemote = remote;
  }

  public byte[] getChallenge() {
    // Falls back to a fresh six-byte zero array, so callers never receive null.
    return challenge == null ? new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00} : challenge;
  }

  public void setChallenge(byte[] challenge) {
    this.challenge = challenge;
  }

  public boolean useNewProtocol() {
    // Only the app version decides, e.g. 92 gives true and 91 gives false.
    return this.appVersion > 91;
  }

  public boolean isNewFSN(int _FSN) {
    return this.FSN != _FSN;
  }

  public int getFSN() {
    return FSN;
  }

  public void setFSN(int FSN) {
    this.FSN = FSN;
  }

  public LockDebugInfo getDebugInfo() {
    return debugInfo;
  }

  /**
   * The three angles are copied before notifyPropertyChanged is called, so anything reading them
   * during that notification sees the new values.
   */
  public void setDebugInfo(LockDebugInfo debugInfo) {
    this.debugInfo = debugInfo;
    this.currntAngle = debugInfo.getAngle();
    this.lockedAngle = debugInfo.getLockedAngle();
    this.unlockedAngle = debugInfo.getUnlockedAngle();
    notifyPropertyChanged(7);
  }

  public void lockStart() {
    notifyPropertyChanged(15);
  }

  public int getCurrntAngle() {
    return currntAngle;
  }

  public String getReadableVersion() {
    return this.appVersion == 0
        ? ""
        : this.appVersion
        + DOT
        + this.sdVersion
        + DOT
        + this.blVersion
        + DOT
        + this.wifiVersion;
  }

  public int getWifiVersion() {
    return wifiVersion;
  }

  public void setWifiVersion(int wifiVersion) {
    this.wifiVersion = wifiVersion;
  }

  public void setLockConfig(ReadLockConfig readLockConfig) {
    this.readLockConfig = readLockConfig;
  }

  public ReadLockConfig getReadLockConfig() {
    return this.readLockConfig;
  }

  public ArrayList<LockWifiScanResult> getScannedList() {
    // Returns a new empty list when none has been set, so callers can iterate without a null
    // check.
    return this.scannedList != null ? this.scannedList : new ArrayList<>();
  }

  public void setScannedList(ArrayList<LockWifiScanResult> scannedList) {
    this.scannedList = scannedList;
  }
}
