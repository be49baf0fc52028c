/*
 * Carries a lock's manufacture code and public key, named lock_code and lock_key in JSON and
 * passed between components as a Parcelable. The public constructor sets only the code; the key
 * stays null until setLockPublicKey is called.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LockDataModel extends ConvertModel implements Parcelable {

    @SerializedName("lock_code")
    private String lockManufacture;
    @SerializedName("lock_key")
    private String lockPublicKey;

    public LockDataModel(String lockManufacture) {
        this.lockManufacture = lockManufacture;
        this.lockPublicKey = null;
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, code first and then key;
     * swapping either side swaps the values.
     */
    private LockDataModel(Parcel in) {
        lockManufacture = in.readString();
        lockPublicKey = in.readString();
    }

    public String getLockPublicKey() {
        return lockPublicKey;
    }

    public void setLockPublicKey(String lockPublicKey) {
        this.lockPublicKey = lockPublicKey;
    }

    public String getLockManufacture() {
        return lockManufacture;
    }

    public void setLockManufacture(String lockManufacture) {
        this.lockManufacture = lockManufacture;
    }

    public static final Creator<LockDataModel> CREATOR = new Creator<LockDataModel>() {
        @Override
        public LockDataModel createFromParcel(Parcel in) {
            return new LockDataModel(in);
        }

        @Override
        public LockDataModel[] newArray(int size) {
            return new LockDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.lockManufacture);
        parcel.writeString(this.lockPublicKey);
    }
}
