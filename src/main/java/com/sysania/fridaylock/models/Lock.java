/*
 * Models one lock as received from a server through Gson, passed between Android components as a
 * Parcelable, and observed by data-binding views through BaseObservable. Server fields carry
 * @SerializedName keys. A second group of transient fields holds per-screen state: success, error
 * text, active, remote, animation and geo retry count. The Parcel constructor, writeToParcel and
 * copy() all handle the same fourteen fields, so orientation, rotation and transient state start
 * at defaults in any parceled or copied lock. Setters for view state call notifyChange or
 * notifyPropertyChanged so bound views redraw.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Lock extends BaseObservable implements Parcelable {

    public static final int STATE_UNSECURED = 0;
    public static final int STATE_SECURED = 1;
    public static final int STATE_JAMMED = 2;
    public static final int STATE_UNKNOWN = 3;

    /**
     * Rebuilds a Lock through the private Parcel constructor; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Lock> CREATOR = new Creator<Lock>() {
        @Override
        public Lock createFromParcel(Parcel in) {
            return new Lock(in);
        }

        @Override
        public Lock[] newArray(int size) {
            return new Lock[size];
        }
    };
    @Expose
    @SerializedName("times_used")
    private int timesUsed;
    @Expose
    @SerializedName("lock_type")
    private String lockType;
    @Expose
    @SerializedName("created_on")
    private String createdOn;
    @Expose
    @SerializedName("timezone")
    private String timezone;
    @Expose
    @SerializedName("type")
    private String accessType;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("valid")
    private String valid;
    @Expose
    @SerializedName("battery")
    private double battery;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * The server's slot_number is stored as keyId, and that is the name setKeyId, the parcel and
     * equals use.
     */
    @Expose
    @SerializedName("slot_number")
    private int keyId;
    /**
     * Gson skips Java transient fields by default, so placeName is never read from or written to
     * the server. It is still parceled, copied and compared in equals.
     */
    private transient String placeName;

    /**
     * Orientation and rotation state read by completeRotation; none of these is parceled or
     * copied, so a new instance has false or zero.
     */
    private boolean reversed;
    private boolean upsideDown;
    private boolean completeAction;
    private int rotationDiff;

    private transient int rotation;


    // Transient parameters
    private transient String setupCode;
    /**
     * Result of the last operation, starting false with an empty message; both take part in equals
     * and hashCode although they are transient.
     */
    private transient Boolean isSuccess = false;
    private transient String errorMessage = "";
    private transient boolean isActive = false;
    private transient boolean forceSwitchAnimation = false;
    private transient boolean isAnimating = false;
    private transient boolean isRemote;
    /**
     * Counts down through decGeoRetryCount; it starts at zero, so decrementing before
     * setGeoRetryCount is called gives -1.
     */
    private transient int geoRetryCount = 0;

    // Low battery flag - default is false
    private boolean isLowFlag;

    public Lock() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value into the wrong field.
     */
    private Lock(Parcel in) {
        timesUsed = in.readInt();
        lockType = in.readString();
        createdOn = in.readString();
        timezone = in.readString();
        id = in.readInt();
        keyId = in.readInt();
        accessType = in.readString();
        url = in.readString();
        valid = in.readString();
        battery = in.readDouble();
        code = in.readString();
        name = in.readString();
        status = in.readString();
        placeName = in.readString();
    }

    /**
     * Builds a new list holding a copy() of each lock, so edits to the new elements don't reach
     * the old ones. An empty list gives an empty list, and a null list throws NullPointerException
     * in the loop.
     */
    static ArrayList<Lock> copyList(ArrayList<Lock> oldList) {
        ArrayList<Lock> newList = new ArrayList<>();
        for (Lock lock : oldList) {
            newList.add(lock.copy());
        }
        return newList;
    }

    public int getRotationDiff() {
        return rotationDiff;
    }

    public boolean isCompleteAction() {
        return completeAction;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Notifies bound property id 27 only when the angle actually changes, so setting the same
     * value twice doesn't redraw.
     */
    public void setRotation(int rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            notifyPropertyChanged(27);
        }
    }

    public String getSetupCode() {
        return setupCode;
    }

    public void setSetupCode(String setupCode) {
        this.setupCode = setupCode;
    }

    /**
     * Pre-decrement: the field is lowered first and the new value returned, so a count of 3
     * returns 2 and stores 2.
     */
    public int decGeoRetryCount() {
        return --geoRetryCount;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    /**
     * Compares the server fields, placeName, isLowFlag, isSuccess and errorMessage, but not
     * orientation, rotation, active, remote or animation state. hashCode uses the same set, so a
     * field added to one must be added to the other. Because copy() leaves success, message and
     * low flag at defaults, a copy equals its source only while the source still has those
     * defaults too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lock)) return false;

        Lock lock = (Lock) o;

        if (timesUsed != lock.timesUsed) return false;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // matching the doubleToLongBits value hashCode uses.
        if (Double.compare(lock.battery, battery) != 0) return false;
        if (id != lock.id) return false;
        if (keyId != lock.keyId) return false;
        if (isLowFlag != lock.isLowFlag) return false;
        if (lockType != null ? !lockType.equals(lock.lockType) : lock.lockType != null)
            return false;
        if (createdOn != null ? !createdOn.equals(lock.createdOn) : lock.createdOn != null)
            return false;
        if (timezone != null ? !timezone.equals(lock.timezone) : lock.timezone != null)
            return false;
        if (accessType != null ? !accessType.equals(lock.accessType) : lock.accessType != null)
            return false;
        if (url != null ? !url.equals(lock.url) : lock.url != null) return false;
        if (valid != null ? !valid.equals(lock.valid) : lock.valid != null) return false;
        if (code != null ? !code.equals(lock.code) : lock.code != null) return false;
        if (status != null ? !status.equals(lock.status) : lock.status != null) return false;
        if (name != null ? !name.equals(lock.name) : lock.name != null) return false;
        if (placeName != null ? !placeName.equals(lock.placeName) : lock.placeName != null)
            return false;
        if (isSuccess != null ? !isSuccess.equals(lock.isSuccess) : lock.isSuccess != null)
            return false;
        return errorMessage != null ? errorMessage.equals(lock.errorMessage) : lock.errorMessage == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = timesUsed;
        result = 31 * result + (lockType != null ? lockType.hashCode() : 0);
        result = 31 * result + (createdOn != null ? createdOn.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (accessType != null ? accessType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (valid != null ? valid.hashCode() : 0);
        temp = Double.doubleToLongBits(battery);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + keyId;
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        result = 31 * result + (isSuccess != null ? isSuccess.hashCode() : 0);
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        result = 31 * result + (isLowFlag ? 1 : 0);
        return result;
    }

    public int getTimesUsed() {
        return timesUsed;
    }

    public void setTimesUsed(int timesUsed) {
        this.timesUsed = timesUsed;
    }

    public String getLockType() {
        return lockType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    /**
     * Constant-first equals returns false for a null lockType instead of throwing.
     */
    public boolean isVirtual() {
        return "virtual".equals(lockType);
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public boolean getShared() {
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    /**
     * Boxes the primitive field; setBattery unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Double getBattery() {
        return battery;
    }

    public void setBattery(Double battery) {
        this.battery = battery;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Stores the result and message together and fires one notifyChange, so every bound property
     * refreshes.
     */
    public void setSuccess(boolean success, String errorMessage) {
        isSuccess = success;
        this.errorMessage = errorMessage;
        notifyChange();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Ignored while isAnimating is true, so a change made during an animation is dropped, not
     * queued; otherwise it notifies only on an actual change. The Boolean argument is unboxed for
     * the comparison, so null throws NullPointerException.
     */
    public void setActive(Boolean active) {
        if (!isAnimating) {
            if (isActive != active){
                isActive = active;
                notifyChange();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field by field; orientation, rotation and
     * transient view state are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(timesUsed);
        parcel.writeString(lockType);
        parcel.writeString(createdOn);
        parcel.writeString(timezone);
        parcel.writeInt(id);
        parcel.writeInt(keyId);
        parcel.writeString(accessType);
        parcel.writeString(url);
        parcel.writeString(valid);
        parcel.writeDouble(battery);
        parcel.writeString(code);
        parcel.writeString(name);
        parcel.writeString(status);
        parcel.writeString(placeName);
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Takes only the two display names from a fresher lock and refreshes bindings once; all other
     * fields are left unchanged.
     */
    public void refreshNames(Lock newLock) {
        this.placeName = newLock.placeName;
        this.name = newLock.name;
        notifyChange();
    }

    public void refreshTimezone(String timezone) {
        this.timezone = timezone;
        notifyChange();
    }

    /**
     * Clones the same fourteen fields the parcel carries; orientation, rotation, low flag and
     * transient state stay at constructor defaults in the clone.
     */
    private Lock copy() {
        Lock newLock = new Lock();

        newLock.setTimesUsed(timesUsed);
        newLock.setLockType(lockType);
        newLock.setCreatedOn(createdOn);
        newLock.setTimezone(timezone);
        newLock.setAccessType(accessType);
        newLock.setUrl(url);
        newLock.setValid(valid);
        newLock.setBattery(battery);
        newLock.setCode(code);
        newLock.setStatus(status);
        newLock.setId(id);
        newLock.setName(name);
        newLock.setKeyId(keyId);
        newLock.setPlaceName(placeName);

        return newLock;
    }

    /**
     * For example, a battery of 0.05 reports low even with the flag unset, while 0.5 reports low
     * only after setLowFlag(true).
     */
    public boolean isLowBattery() {
        return isLowFlag || battery < 0.1;
    }

    public void setLowFlag(boolean lowFlag) {
        if (isLowFlag != lowFlag) {
            isLowFlag = lowFlag;
            notifyChange();
        }
    }

    public int getGeoRetryCount() {
        return geoRetryCount;
    }

    public void setGeoRetryCount(int geoRetryCount) {
        this.geoRetryCount = geoRetryCount;
    }

    public boolean isRemote() {
        return isRemote;
    }

    /**
     * Same rule as setActive: dropped during animation, and notifies only on change.
     */
    public void setRemote(boolean remote) {
        if (!isAnimating) {
            if (remote != isRemote) {
                isRemote = remote;
                notifyChange();
            }
        }
    }

    /**
     * Saves the old angle in rotationDiff, picks a target angle from orientation and action, then
     * stores the size of the move and notifies property id 5.
     */
    public void completeRotation(boolean completeAction) {
        this.completeAction = completeAction;

        rotationDiff = rotation;

        // Target angle depends on the lock orientation and on the completed action
        if (isReversed()) {
            if (isUpsideDown()) {
                rotation = completeAction ? 0 : 90;
            } else {
                rotation = completeAction ? -90 : 0;
            }
        } else {
            if (isUpsideDown()) {
                rotation = completeAction ? -90 : 0;
            } else {
                rotation = completeAction ? 0 : 90;
            }
        }

        // Difference of magnitudes, ignoring sign: old 90 to target 0 gives 90, and old 30 to
        // target -90 gives |30 - 90| = 60.
        rotationDiff = Math.abs(Math.abs(rotationDiff) - Math.abs(rotation));
        // rotation was assigned directly rather than through setRotation, so property id 27 is not
        // notified here; only id 5 fires.
        notifyPropertyChanged(5);
    }

    public boolean isUpsideDown() {
        return upsideDown;
    }

    public void setUpsideDown(boolean upsideDown) {
        this.upsideDown = upsideDown;
    }
}
