package com.sysania.fridaylock.contracts;

/**
 * Menu hooks. onMenuSelect and onMenuItem both identify the entry by a string key.
 */
public interface MenuCallbacks {

    void onMenuBack();

    void onMenuTitle(String title);

    void onMenuSelect(String key);

    void onMenuNext();

    void onMenuUpdate();

    void onMenuHide();

    void onMenuRefresh();

    void onMenuSubtitle(String subtitle);

    void onMenuItem(String key);

    void onMenuShow();

    void onMenuReset();

    void onMenuOpen();

    void onMenuClose();

}
