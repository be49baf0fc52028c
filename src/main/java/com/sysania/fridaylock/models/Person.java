/*
 * Represents a person's access to locks: name, username, photo, the keys they hold, and a schedule
 * whose kind is stored in the accessType string as "unlimited", "restricted" or "recurring". Data
 * arrives through Gson field names and passes between components as a Parcelable whose constructor
 * mirrors writeToParcel's order. updateRecurring and updateRestricted switch the schedule kind,
 * blank the other kind's fields and notify bound views. getTTL maps the kind to a number.
 * trimToLock filters a list down to people holding a key for a named lock.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Person extends BaseObservable implements Parcelable {

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "username")
    private String username;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "keys")
    private ArrayList<LockKey> keys;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "access_type")
    private String accessType;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "access_type_str")
    private String accessTypeStr;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "first_name")
    private String firstName;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "last_name")
    private String lastName;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "restricted_end")
    private String restrictedEnd;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "restricted_start")
    private String restrictedStart;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "recurring_days")
    private String recurringDays;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "recurring_end")
    private String recurringEnd;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "recurring_start")
    private String recurringStart;
    @Expose
    @SuppressWarnings("unused")
    @SerializedName(value = "photo")
    private String photo;
    /**
     * isOwner and placeholder are transient and left out of the Parcel, equals and hashCode. They
     * reset to false and null on every parcel round trip, and two people who differ only in them
     * compare equal.
     */
    private transient boolean isOwner;
    private transient Drawable placeholder;

    @SuppressWarnings("unused")
    public Person() {
    }

    /**
     * Field order must match writeToParcel exactly. The marker byte before keys tells whether a
     * list follows, so a null list stays null instead of becoming empty.
     */
    private Person(Parcel in) {
            this.photo = in.readString();
            this.accessType = in.readString();
            this.accessTypeStr = in.readString();
            this.firstName = in.readString();
            this.lastName = in.readString();
        if (in.readByte() == 1) {
            this.keys = new ArrayList<>();
            in.readList(this.keys, LockKey.class.getClassLoader());
        } else {
            this.keys = null;
        }
            this.restrictedEnd = in.readString();
            this.restrictedStart = in.readString();
            this.username = in.readString();
            this.recurringDays = in.readString();
            this.recurringEnd = in.readString();
            this.recurringStart = in.readString();
    }

    static ArrayList<Person> trimToLock(ArrayList<Person> persons, String lockName) {
        return trimToLock(persons, lockName, false);
    }

    @SuppressWarnings("SameParameterValue")
    static ArrayList<Person> trimToLock(ArrayList<Person> persons, String lockName, boolean addFirst) {
        ArrayList<Person> newPersons = new ArrayList<>();

        if (addFirst) {
            final Person person = persons.get(0);
            newPersons.add(person);
        }

        for (Person person : persons) {
            if (person.getKeys() == null) {
                continue;
            }
            // The break stops at the first matching key, so several matching keys still add the
            // person only once.
            for (LockKey key : person.getKeys()) {
                if (key.getLock().equalsIgnoreCase(lockName)) {
                    // contains uses Person.equals, which compares field values. So this check
                    // skips the person already added by addFirst, and it also drops a later person
                    // whose fields all equal an earlier one's.
                    if (!newPersons.contains(person)) {
                        newPersons.add(person);
                    }
                    break;
                }
            }
        }
        return newPersons;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    /**
     * Concatenation prints a null part as "null", and an empty first or last name leaves a leading
     * or trailing space.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public ArrayList<LockKey> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<LockKey> keys) {
        this.keys = keys;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getAccessTypeStr() {
        return accessTypeStr;
    }

    public void setAccessTypeStr(String accessTypeStr) {
        this.accessTypeStr = accessTypeStr;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRestrictedEnd() {
        return restrictedEnd;
    }

    public void setRestrictedEnd(String restrictedEnd) {
        this.restrictedEnd = restrictedEnd;
    }

    public String getRestrictedStart() {
        return restrictedStart;
    }

    public void setRestrictedStart(String restrictedStart) {
        this.restrictedStart = restrictedStart;
    }

    public String getUsername() {
        // Null maps to an empty string so callers need no null check; the field itself stays null.
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(String recurringDays) {
        this.recurringDays = recurringDays;
    }

    public String getRecurringEnd() {
        return recurringEnd;
    }

    public void setRecurringEnd(String recurringEnd) {
        this.recurringEnd = recurringEnd;
    }

    public String getRecurringStart() {
        return recurringStart;
    }

    public void setRecurringStart(String recurringStart) {
        this.recurringStart = recurringStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photo);
        dest.writeString(this.accessType);
        dest.writeString(this.accessTypeStr);
        dest.writeString(firstName);
        dest.writeString(lastName);
        if (keys == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.keys);
        }
        dest.writeString(this.restrictedEnd);
        dest.writeString(this.restrictedStart);
        dest.writeString(this.username);
        dest.writeString(this.recurringDays);
        dest.writeString(this.recurringEnd);
        dest.writeString(this.recurringStart);
    }

    public String getRecurringTimeStr() {
        // This and the next two checks call equals on accessType, so it must be set first, or they
        // throw NullPointerException. The literals match what the update methods and setUnlimited
        // store.
        return accessType.equals("recurring") ? accessTypeStr : "";
    }

    public String getRestrictedTimeStr() {
        return accessType.equals("restricted") ? accessTypeStr : "";
    }

    public boolean isUnlimited() {
        return accessType.equals("unlimited");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Person)) return false;

        Person person = (Person) o;

        if (accessType != null ? !accessType.equals(person.accessType) : person.accessType != null)
            return false;
        if (photo != null ? !photo.equals(person.photo) : person.photo != null) return false;
        if (accessTypeStr != null ? !accessTypeStr.equals(person.accessTypeStr) : person.accessTypeStr != null)
            return false;
        if (firstName != null ? !firstName.equals(person.firstName) : person.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(person.lastName) : person.lastName != null)
            return false;
        if (restrictedEnd != null ? !restrictedEnd.equals(person.restrictedEnd) : person.restrictedEnd != null)
            return false;
        if (restrictedStart != null ? !restrictedStart.equals(person.restrictedStart) : person.restrictedStart != null)
            return false;
        if (username != null ? !username.equals(person.username) : person.username != null)
            return false;
        if (recurringDays != null ? !recurringDays.equals(person.recurringDays) : person.recurringDays != null)
            return false;
        if (recurringEnd != null ? !recurringEnd.equals(person.recurringEnd) : person.recurringEnd != null)
            return false;
        if (recurringStart != null ? !recurringStart.equals(person.recurringStart) : person.recurringStart != null)
            return false;
        return keys != null ? keys.equals(person.keys) : person.keys == null;

    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields equals checks with the 31 multiplier, a null counting as 0,
        // so equal persons hash alike.
        int result = accessType != null ? accessType.hashCode() : 0;
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (accessTypeStr != null ? accessTypeStr.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (restrictedEnd != null ? restrictedEnd.hashCode() : 0);
        result = 31 * result + (restrictedStart != null ? restrictedStart.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (recurringDays != null ? recurringDays.hashCode() : 0);
        result = 31 * result + (recurringEnd != null ? recurringEnd.hashCode() : 0);
        result = 31 * result + (recurringStart != null ? recurringStart.hashCode() : 0);
        result = 31 * result + (keys != null ? keys.hashCode() : 0);
        return result;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void updateRecurring(String recurringStart, String recurringEnd, String recurringDays, String accessTypeStr) {
        // Blanks the restricted window to empty strings, not null, so only one schedule kind
        // carries data. notifyChange then tells bound observers that all properties may have
        // changed.
        this.restrictedStart = "";
        this.restrictedEnd = "";

        this.recurringDays = recurringDays;
        this.recurringStart = recurringStart;
        this.recurringEnd = recurringEnd;
        this.accessTypeStr = accessTypeStr;
        this.accessType = "recurring";

        notifyChange();
    }

    public void updateRestricted(String restrictedStart, String restrictedEnd, String accessTypeStr) {
        // Mirror of updateRecurring: the recurring fields become empty strings and accessType
        // becomes "restricted" before observers are notified.
        this.recurringDays = "";
        this.recurringStart = "";
        this.recurringEnd = "";


        this.restrictedStart = restrictedStart;
        this.restrictedEnd = restrictedEnd;
        this.accessTypeStr = accessTypeStr;
        this.accessType = "restricted";

        notifyChange();
    }

    public void setUnlimited() {
        // Changes only accessType. The old schedule fields and accessTypeStr stay as they were,
        // and there is no notifyChange here.
        accessType = "unlimited";
    }

    public float getTTL() {
        // Owners, unlimited access and recurring access give 1.0, and any other kind gives
        // calculateRestricted's value. isOwner is tested first, so an owner with a null accessType
        // returns 1.0 without touching that field.
        if (isOwner || isUnlimited() || isRecurring()) {
            return 1.0f;
        }
        return calculateRestricted();
    }

    private boolean isRecurring() {
        return accessType.equals("recurring");
    }

    public String getCapitals() {
        // Joins the first character of each name and upper-cases the pair, so "jane" and "doe"
        // give "JD". An empty or null name contributes nothing, so a last name of "Doe" alone
        // gives "D".
        return (getFirstCap() + getLastCap()).toUpperCase();
    }

    private String getLastCap() {
        return !TextUtils.isEmpty(lastName) ? lastName.substring(0, 1) : "";
    }

    private String getFirstCap() {
        return !TextUtils.isEmpty(firstName) ? firstName.substring(0, 1) : "";
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    private float calculateRestricted() {
        // Constant, independent of the restricted start and end values.
        return 0.44f;
    }
}
