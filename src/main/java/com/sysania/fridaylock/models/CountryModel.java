/*
 * Country name and calling code, read from the JSON keys name and code.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CountryModel {
    @SerializedName("code")
    private String mCallingCode;
    @SerializedName("name")
    private String mCountryName;

    /**
     * Arguments come name first, then code, the reverse of the field order.
     */
    public CountryModel(String countryName, String callingCode) {
        mCountryName = countryName;
        mCallingCode = callingCode;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<CountryModel> type that erasure
     * would otherwise lose, so Gson can parse a JSON array into a typed list.
     */
    public static Type getListTokenType() {
        return new TypeToken<List<CountryModel>>() {
        }.getType();
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public String getCallingCode() {
        return mCallingCode;
    }

    public void setCallingCode(String mCallingCode) {
        this.mCallingCode = mCallingCode;
    }
}
