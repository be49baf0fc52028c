package com.sysania.fridaylock.views.widgets;

import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Method;

class SafeDialog extends MaterialDialog {

  /**
   * Private so that instances come only from create, which always calls Looper.prepare first.
   */
  private SafeDialog(MaterialDialog.Builder builder) {
    super(builder);
  }

  public static SafeDialog create(MaterialDialog.Builder builder) {
    // Prepares a Looper for the calling thread; fails harmlessly when the thread already has one
    try {
      Looper.prepare();
    } catch (Exception e) {
    }
    return new SafeDialog(builder);
  }

  @Override
  public void dismiss() {

    if (getInputEditText() != null) {
      com.afollestad.materialdialogs.util.DialogUtils.hideKeyboard(this, builder);
    }

    forceDismiss();
  }

  // Calls Dialog's private dismissDialog directly instead of going through super.dismiss()
  private void forceDismiss() {

    // Any reflection failure is swallowed and the dialog is left as it was.
    try {
      Method method = Dialog.class.getDeclaredMethod("dismissDialog");
      method.setAccessible(true);
      method.invoke(this);
    } catch (Exception ignored) {
    }
  }

}
