/*
 * Shows an OK-only dialog titled policy, whose body is the session service's extra policy text. It
 * replaces any earlier dialog and returns the new one.
 */
package com.sysania.fridaylock.views.widgets;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;

public class PolicyDialog extends DialogController {

    public static synchronized MaterialDialog showPolicy(Activity activity) {
        dismiss();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
        dialogBuilder.title(R.string.policy);

        dialogBuilder.content(App.getSessionService().getExtraPolicy());

        dialogBuilder.positiveText(android.R.string.ok);

        current = SafeDialog.create(dialogBuilder);
        // The dialog is created, stored and returned even when the activity is finishing, but then
        // it is not shown.
        if (!activity.isFinishing()) {
            showCurrent();
        }
        return current;
    }
}
