/*
 * The context is not read, and every call returns the same shared Typeface.SANS_SERIF instance.
 */
package com.sysania.fridaylock.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's text widgets. No font asset ships with the app, so this is the
 * platform's sans-serif font.
 */
public final class FontHelper {

    public static Typeface getTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }
}
