package com.sysania.fridaylock.views.widgets;

/**
 * The shared progress dialog under the name the loading screens use: showProgress(Activity, int)
 * and dismiss() are ProgressDialog's.
 */
public class LoadingDialog extends ProgressDialog {
}
