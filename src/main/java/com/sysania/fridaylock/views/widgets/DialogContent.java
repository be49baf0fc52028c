/*
 * Base description of a dialog's title, message and two buttons, read by ContentDialog. Each
 * getter defaults to 0, an empty string or a dismissing callback, so a subclass overrides only
 * what it needs.
 */
package com.sysania.fridaylock.views.widgets;

import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class DialogContent {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    DialogContent() {

    }

    public int getTitleResId() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    public int getMessageResId() {
        return 0;
    }

    public String getMessage() {
        return "";
    }

    boolean hasPositiveButton() {
        // A button exists when its text is non-empty or its resource id is non-zero; with the
        // defaults neither button is shown.
        return !TextUtils.isEmpty(getPositiveButton()) || getPositiveResId() != 0;
    }

    public int getPositiveResId() {
        return 0;
    }

    public String getPositiveButton() {
        return "";
    }

    public MaterialDialog.SingleButtonCallback getPositiveCallback() {
        return getDefaultCallback();
    }

    boolean hasNegativeButton() {
        return !TextUtils.isEmpty(getNegativeButton()) || getNegativeResId() != 0;
    }

    public int getNegativeResId() {
        return 0;
    }

    public String getNegativeButton() {
        return "";
    }

    public MaterialDialog.SingleButtonCallback getNegativeCallback() {
        return getDefaultCallback();
    }

    protected MaterialDialog.SingleButtonCallback getDefaultCallback() {
        // Both button callbacks fall back to this one, which only closes the dialog.
        return (dialog, which) -> dialog.dismiss();
    }
}
