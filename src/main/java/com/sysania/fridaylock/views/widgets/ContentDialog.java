package com.sysania.fridaylock.views.widgets;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

public class ContentDialog extends DialogController {

    public static synchronized MaterialDialog showContent(Activity activity, DialogContent dialogParams) {
        dismissPrevious();

        // With null params, the previous dialog is still dismissed and current is returned as it
        // is.
        if (dialogParams != null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

            // A non-zero resource id wins over the string. An empty title string is still passed
            // on.
            if (dialogParams.getTitleResId() != 0) {
                dialogBuilder.a(dialogParams.getTitleResId());
            } else {
                dialogBuilder.a(dialogParams.getTitle());
            }

            if (dialogParams.getMessageResId() != 0) {
                dialogBuilder.b(dialogParams.getMessageResId());
            } else {
                dialogBuilder.b(dialogParams.getMessage());
            }

            // A button is added only when DialogContent reports a text or an id for it.
            if (dialogParams.hasPositiveButton()) {
                if (dialogParams.getPositiveResId() != 0) {
                    dialogBuilder.e(dialogParams.getPositiveResId());
                } else {
                    dialogBuilder.d(dialogParams.getPositiveButton());
                }
                dialogBuilder.b(dialogParams.getPositiveCallback());
            }

            if (dialogParams.hasNegativeButton()) {
                if (dialogParams.getNegativeResId() != 0) {
                    dialogBuilder.d(dialogParams.getNegativeResId());
                } else {
                    dialogBuilder.c(dialogParams.getNegativeButton());
                }
                dialogBuilder.a(dialogParams.getNegativeCallback());
            }

            // Stored and returned even when the activity is finishing; the dialog is then not
            // shown.
            current = SafeDialog.create(dialogBuilder);
            if (!activity.isFinishing()) {
                showCurrent();
            }
        }

        return current;
    }

}
