/*
 * Shows a progress dialog built from the dialog_custom_progress layout, with an optional message
 * line, replacing any earlier dialog. The overloads turn a message resource id into text through
 * the activity and default the dismiss listener to none.
 */
package com.sysania.fridaylock.views.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;

public class ProgressDialog extends DialogController {

    public static synchronized MaterialDialog showProgress(Activity activity, int messageId) {
        return showProgress(activity, messageId, null);
    }

    public static synchronized MaterialDialog showProgress(Activity activity, int messageId, DialogInterface.OnDismissListener onDismissListener) {
        // Id 0 becomes an empty message, which hides the text view instead of showing a blank
        // line.
        return showProgress(activity, messageId != 0 ? activity.getString(messageId) : "", onDismissListener);
    }

    public static synchronized MaterialDialog showProgress(Activity activity, String message, DialogInterface.OnDismissListener onDismissListener) {
        dismiss();

        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_progress, null);

        // The layout must contain text_progress, since the result is used without a null check.
        TextView progressText = (TextView) dialogContent.findViewById(R.id.text_progress);

        if (!TextUtils.isEmpty(message)) {
            progressText.setText(message);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
        }

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

        // false tells MaterialDialog not to wrap the custom view in a scroll view.
        dialogBuilder.customView(dialogContent, false);

        if (onDismissListener != null) {
            dialogBuilder.dismissListener(onDismissListener);
        }

        // No buttons are added; the returned dialog or the shared current field is the handle for
        // closing it.
        current = SafeDialog.create(dialogBuilder);

        // When the activity is finishing, the dialog is still created, stored and returned, but it
        // is not shown.
        if (!activity.isFinishing()) {
            showCurrent();
        }

        return current;
    }

}
