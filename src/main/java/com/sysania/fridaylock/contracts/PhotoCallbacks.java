/*
 * Photo hooks that save a Bitmap under a directory and file name, toggle and show photos, and
 * attach a ContactAdapter listener.
 */
package com.sysania.fridaylock.contracts;

import android.graphics.Bitmap;

import com.sysania.fridaylock.views.adapters.ContactAdapter;

public interface PhotoCallbacks {

    boolean savePhoto(String dir, String fileName, Bitmap photo);

    void setPhotoEnabled(boolean enabled);

    void onPhotoStart();

    void setPhotoListener(ContactAdapter adapter);

    void showPhoto(String filename);

    void onPhotoStop();

}
