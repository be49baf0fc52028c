/*
 * Shows a message dialog with an OK button and an optional Cancel button, replacing any earlier
 * dialog and returning the new one. The resource overload resolves strings through the App
 * instance and always asks for Cancel.
 */
package com.sysania.fridaylock.views.widgets;

import android.app.Activity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.core.App;

public class MessageDialog extends DialogController {

    public static synchronized MaterialDialog showMessage(Activity activity, int titleResId, int messageResId, int okResId, MaterialDialog.SingleButtonCallback okCallback) {
        // Zero ids become empty strings, so the title or message is left out and the OK label
        // falls back to the system ok string.
        return showMessage(activity, titleResId != 0 ? App.getInstance().getString(titleResId) : "",
                messageResId != 0 ? App.getInstance().getString(messageResId) : "", okResId != 0 ? App.getInstance().getString(okResId) : "", true, okCallback);
    }

    public static synchronized MaterialDialog showMessage(Activity activity, String title, String message, String ok, boolean showCancel, MaterialDialog.SingleButtonCallback okCallback) {
        dismiss();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.title(title);
        }

        if (!TextUtils.isEmpty(message)) {
            dialogBuilder.content(message);
        }

        if (showCancel) {
            // Cancel gets no callback here.
            dialogBuilder.negativeText(android.R.string.cancel);
        }

        // An empty ok label uses the system OK string, so the positive button is always present.
        if (!TextUtils.isEmpty(ok)) {
            dialogBuilder.positiveText(ok);
        } else {
            dialogBuilder.positiveText(android.R.string.ok);
        }

        if (okCallback != null) {
            dialogBuilder.onPositive(okCallback);
        }

        current = SafeDialog.create(dialogBuilder);
        // Unlike the other Activity-based dialogs in this package, there is no isFinishing check
        // before showing.
        showCurrent();
        return current;
    }

}
