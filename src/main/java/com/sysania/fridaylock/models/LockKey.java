/*
 * Pairs a lock identifier string with an integer key, read from JSON as lock and key and passed
 * between components as a Parcelable. The only constructor is private, so besides CREATOR, code
 * outside this class can't create one directly. equals and hashCode use both fields: two LockKeys
 * match only when their key numbers are equal and their lock strings are equal or both null.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockKey implements Parcelable {

    @Expose
    @SerializedName("lock")
    private String lock;
    @Expose
    @SerializedName("key")
    private int key;

    /**
     * Reads lock and then key, the same order writeToParcel uses.
     */
    private LockKey(Parcel in) {
        lock = in.readString();
        key = in.readInt();
    }

    public static final Creator<LockKey> CREATOR = new Creator<LockKey>() {
        @Override
        public LockKey createFromParcel(Parcel in) {
            return new LockKey(in);
        }

        @Override
        public LockKey[] newArray(int size) {
            return new LockKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lock);
        parcel.writeInt(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LockKey)) return false;

        LockKey lockKey = (LockKey) o;

        if (key != lockKey.key) return false;
        return lock != null ? lock.equals(lockKey.lock) : lockKey.lock == null;

    }

    @Override
    public int hashCode() {
        int result = lock != null ? lock.hashCode() : 0;
        result = 31 * result + key;
        return result;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
