package com.sysania.fridaylock.contracts;

import com.sysania.fridaylock.models.Lock;

/**
 * Lock list hooks for the selected place, its title, refreshing, firmware updates and errors.
 */
public interface LockCallbacks {

    void showFirmwareUpdate(Lock lock);

    void startFirmwareUpdate(Lock lock);

    void showError(String message);

    void updateLocks(boolean showLock);

    void setRefreshing(boolean refreshing);

    void setPlaceTitle(String title);

    void selectPlace(int position);

    void refreshPlaces(boolean refreshLocks);

}
