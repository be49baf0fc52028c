/*
 * DialogContent for the new-firmware prompt. It has a fixed title, a message formatted with the
 * lock's display name and fixed button labels, and its callbacks are set through its own fluent
 * setters.
 */
package com.sysania.fridaylock.views.widgets;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.AppUtils;

public class NewFirmwareDialogContent extends DialogContentBuilder {

    private Lock lock;

    /**
     * Private, so instances come only from create.
     */
    private NewFirmwareDialogContent(Lock lock) {
        this.lock = lock;
    }

    public static NewFirmwareDialogContent create(Lock l) {
        return new NewFirmwareDialogContent(l);
    }

    public String getMessage() {
        // The message is rebuilt on each read, with the lock's display name passed as the first
        // format argument of text_new_fw.
        return formatString(R.string.text_new_fw, AppUtils.getLockDisplayName(lock));
    }

    private String formatString(int resId, Object... arguments) {
        return App.getInstance().getResources().getString(resId, arguments);
    }

    /**
     * These setters return this type and leave the resource ids alone. Ids set through the
     * inherited setPositiveButton or setNegativeButton are ignored, because the getters below
     * return fixed values.
     */
    public NewFirmwareDialogContent setNegativeCallback(MaterialDialog.SingleButtonCallback negativeCallback) {
        this.negativeCallback = negativeCallback;
        return this;
    }

    public NewFirmwareDialogContent setPositiveCallback(MaterialDialog.SingleButtonCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
        return this;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_new_fw;
    }

    /**
     * ContentDialog puts this positive id on its negative button and the negative id on its
     * positive one, so cancel shows as the negative button and ok as the positive.
     */
    @Override
    public int getPositiveResId() {
        return android.R.string.cancel;
    }

    @Override
    public int getNegativeResId() {
        return android.R.string.ok;
    }


}
