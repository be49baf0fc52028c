/*
 * Builds and shows a MaterialDialog from a DialogContent. For the title, the message and each
 * button it uses the string resource when its id is non-zero and the plain text otherwise. Any
 * earlier dialog is dismissed first, and the new one is stored in the shared current field and
 * returned.
 */
package com.sysania.fridaylock.views.widgets;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

public class ContentDialog extends DialogController {

    public static synchronized MaterialDialog showContent(Activity activity, DialogContent dialogParams) {
        dismiss();

        // A null content builds nothing and returns whatever current holds after the dismiss.
        if (dialogParams != null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

            if (dialogParams.getTitleResId() != 0) {
                dialogBuilder.title(dialogParams.getTitleResId());
            } else {
                dialogBuilder.title(dialogParams.getTitle());
            }

            if (dialogParams.getMessageResId() != 0) {
                dialogBuilder.content(dialogParams.getMessageResId());
            } else {
                dialogBuilder.content(dialogParams.getMessage());
            }

            // The content's positive text and callback fill the builder's negative slot, and its
            // negative ones fill the positive slot. As a result, NewFirmwareDialogContent's cancel
            // label lands on the dialog's negative button and its ok label on the positive one.
            if (dialogParams.hasPositiveButton()) {
                if (dialogParams.getPositiveResId() != 0) {
                    dialogBuilder.negativeText(dialogParams.getPositiveResId());
                } else {
                    dialogBuilder.negativeText(dialogParams.getPositiveButton());
                }
                dialogBuilder.onNegative(dialogParams.getPositiveCallback());
            }

            if (dialogParams.hasNegativeButton()) {
                if (dialogParams.getNegativeResId() != 0) {
                    dialogBuilder.positiveText(dialogParams.getNegativeResId());
                } else {
                    dialogBuilder.positiveText(dialogParams.getNegativeButton());
                }
                dialogBuilder.onPositive(dialogParams.getNegativeCallback());
            }

            current = SafeDialog.create(dialogBuilder);
            // When the activity is finishing, the dialog is still created, stored and returned;
            // only showing it is skipped.
            if (!activity.isFinishing()) {
                showCurrent();
            }
        }

        return current;
    }

}
