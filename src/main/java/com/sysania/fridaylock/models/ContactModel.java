/*
 * Observable holder of a contact's name, phone number and photo URI. Name and number stay
 * CharSequence so styled text survives; the String getters flatten it.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;

public class ContactModel extends BaseObservable {
    private CharSequence name;
    private CharSequence phoneNumber;
    private String photoUri;

    public ContactModel(CharSequence name, CharSequence phoneNumber, String photoUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
    }

    public String getPhoneNumber() {
        // Unlike getName, there is no null check, so a contact built with a null number throws
        // here.
        return phoneNumber.toString();
    }

    public void setPhoneNumber(CharSequence phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public CharSequence getSpannablePhoneNumber() {
        return phoneNumber;
    }

    public CharSequence getSpannableName() {
        return name;
    }

    public String getName() {
        // A null name reads as an empty string.
        return name != null ? name.toString() : "";
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
