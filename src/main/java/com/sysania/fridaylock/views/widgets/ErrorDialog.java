/*
 * Shows a single-button error dialog. The overloads resolve string resources through the App
 * instance rather than the passed context, with error_dialog_title as the default title, and all
 * of them end in the method taking title, message, OK callback and dismiss listener. That method
 * dismisses any earlier dialog first, then makes the new one the shared current dialog.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;

public class ErrorDialog extends DialogController {

  public static synchronized void showError(Context activity, String message) {
    showError(activity, message, null);
  }

  public static synchronized void showError(Context activity, int messageId) {
    showError(activity, messageId, null);
  }

  public static synchronized void showError(Context activity, String message, MaterialDialog.SingleButtonCallback okCallback) {
    showError(activity, App.getInstance().getString(R.string.error_dialog_title), message, okCallback, null);
  }

  public static synchronized void showError(Context activity, int messageId, MaterialDialog.SingleButtonCallback okCallback) {
    // A message id of 0 becomes an empty string, which the final overload treats as no message,
    // leaving only the title and the OK button.
    showError(activity, App.getInstance().getString(R.string.error_dialog_title),
      messageId != 0 ? App.getInstance().getString(messageId) : "", okCallback, null);
  }

  public static synchronized void showError(Context activity, int titleId, int messageId, MaterialDialog.SingleButtonCallback okCallback, DialogInterface.OnDismissListener onDismissListener) {
    // Either id may be 0 to leave that part out; with both at 0 the dialog has only the OK button.
    showError(activity, titleId != 0 ? App.getInstance().getString(titleId) : "",
      messageId != 0 ? App.getInstance().getString(messageId) : "", okCallback, onDismissListener);
  }

  public static synchronized void showError(Context activity, String title, String message, MaterialDialog.SingleButtonCallback okCallback, DialogInterface.OnDismissListener onDismissListener) {
    dismiss();

    // With a null context the previous dialog is still dismissed, but nothing new is created.
    if (activity != null) {
      MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
      if (!TextUtils.isEmpty(title)) {
        dialogBuilder.title(title);
      }

      if (!TextUtils.isEmpty(message)) {
        dialogBuilder.content(message);
      }

      // The OK button is always added; when okCallback is null no handler of its own is attached.
      dialogBuilder.positiveText(android.R.string.ok);

      if (okCallback != null) {
        dialogBuilder.onPositive(okCallback);
      }

      if (onDismissListener != null) {
        dialogBuilder.dismissListener(onDismissListener);
      }

      current = SafeDialog.create(dialogBuilder);
      // No isFinishing check is made here, since the parameter is a plain Context rather than an
      // Activity.
      showCurrent();
    }
  }

}
