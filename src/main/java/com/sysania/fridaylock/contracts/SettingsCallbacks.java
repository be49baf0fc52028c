package com.sysania.fridaylock.contracts;

/**
 * Settings hooks. onSettingSelected identifies the setting by its string key.
 */
public interface SettingsCallbacks {

    void onSettingsStart();

    void onSettingSelected(String key);

    void setSettingEnabled(boolean enabled);

    void onSettingsSave();

    void onSettingsReset();

    void onSettingsLoad();

    void onSettingsClose();

}
