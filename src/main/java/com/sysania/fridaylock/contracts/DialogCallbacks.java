package com.sysania.fridaylock.contracts;

public interface DialogCallbacks {

    void setDialogTitle(String title);

    void dismissDialog();

    /**
     * Sets the title and the body text together, while setDialogTitle sets only the title.
     */
    void setDialogText(String title, String text);

    void showDialog();

}
