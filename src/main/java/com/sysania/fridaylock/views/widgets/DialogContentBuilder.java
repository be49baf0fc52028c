/*
 * A fluent DialogContent whose setters store resource ids and callbacks in fields that the
 * overridden getters return. A null text or callback falls back to the base defaults. Text is
 * supplied only by resource id through these setters.
 */
package com.sysania.fridaylock.views.widgets;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogContentBuilder extends DialogContent {

  /**
   * Protected so subclasses such as NewFirmwareDialogContent can set callbacks without changing
   * resource ids.
   */
  protected MaterialDialog.SingleButtonCallback negativeCallback;
  protected MaterialDialog.SingleButtonCallback positiveCallback;

  private String messageText;
  private String titleText;
  private String positiveText;
  private String negativeText;

  /**
   * Zero means no resource. ContentDialog then uses the text getters, and hasPositiveButton or
   * hasNegativeButton treat the button as absent unless text is present.
   */
  private int titleResId = 0;
  private int messageResId = 0;
  private int negativeResId = 0;
  private int positiveResId = 0;

  @Override
  public String getMessage() {
    return messageText != null ? messageText : super.getMessage();
  }

  @Override
  public String getTitle() {
    return titleText != null ? titleText : super.getTitle();
  }

  @Override
  public int getMessageResId() {
    return messageResId;
  }

  @Override
  public int getTitleResId() {
    return titleResId;
  }

  @Override
  public int getPositiveResId() {
    return positiveResId;
  }

  @Override
  public String getPositiveButton() {
    return positiveText != null ? positiveText : super.getPositiveButton();
  }

  @Override
  public MaterialDialog.SingleButtonCallback getPositiveCallback() {
    // A null callback, including one passed to a setter, yields getDefaultCallback, so the button
    // still closes the dialog.
    return positiveCallback != null ? positiveCallback : getDefaultCallback();
  }

  @Override
  public int getNegativeResId() {
    return negativeResId;
  }

  @Override
  public String getNegativeButton() {
    return negativeText != null ? negativeText : super.getNegativeButton();
  }

  @Override
  public MaterialDialog.SingleButtonCallback getNegativeCallback() {
    return negativeCallback != null ? negativeCallback : getDefaultCallback();
  }

  public DialogContentBuilder setTitleResId(int titleResId) {
    this.titleResId = titleResId;
    return this;
  }

  public DialogContentBuilder setMessageResId(int messageResId) {
    this.messageResId = messageResId;
    return this;
  }

  /**
   * Passing 0 as the id removes the button again unless button text is present; the callback is
   * stored either way.
   */
  public DialogContentBuilder setNegativeButton(int negativeResId, MaterialDialog.SingleButtonCallback callback) {
    this.negativeResId = negativeResId;
    this.negativeCallback = callback;
    return this;
  }

  public DialogContentBuilder setPositiveButton(int positiveResId, MaterialDialog.SingleButtonCallback callback) {
    this.positiveResId = positiveResId;
    this.positiveCallback = callback;
    return this;
  }
}
