/*
 * Shows a dialog titled with incorrect_code that offers resend_code as the negative button and
 * try_again as the positive, wiring each to its callback when given. It replaces any earlier
 * dialog and returns the new one.
 */
package com.sysania.fridaylock.views.widgets;

import android.app.Activity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;

public class IncorrectCodeDialog extends DialogController {

    public static synchronized MaterialDialog showIncorrectCode(Activity activity, String text, MaterialDialog.SingleButtonCallback negativeCallback, MaterialDialog.SingleButtonCallback positiveCallback) {
        dismiss();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
        dialogBuilder.title(R.string.incorrect_code);

        // Empty or null text leaves the dialog without a message body.
        if (!TextUtils.isEmpty(text)) {
            dialogBuilder.content(text);
        }

        dialogBuilder.negativeText(R.string.resend_code);
        if (negativeCallback != null) {
            dialogBuilder.onNegative(negativeCallback);
        }

        dialogBuilder.positiveText(R.string.try_again);
        if (positiveCallback != null) {
            dialogBuilder.onPositive(positiveCallback);
        }

        current = SafeDialog.create(dialogBuilder);
        // The dialog is built, stored and returned even if the activity is finishing; only showing
        // it is skipped.
        if (!activity.isFinishing()) {
            showCurrent();
        }
        return current;
    }

}
