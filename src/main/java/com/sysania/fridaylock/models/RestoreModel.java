/*
 * Plain mutable holder for the profile form's names, emails, photo tag and photo bitmap. It has no
 * observers or serialization annotations. The list and bitmap are stored as passed, so later
 * changes by the caller show through.
 */
package com.sysania.fridaylock.models;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Snapshot of the profile form, kept to put the typed values back.
 */
public class RestoreModel {
    private String firstName;
    private String lastName;
    private List<String> emails;
    private String photoTag;
    private Bitmap photoBitmap;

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

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public String getPhotoTag() {
        return photoTag;
    }

    public void setPhotoTag(String photoTag) {
        this.photoTag = photoTag;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }
}
