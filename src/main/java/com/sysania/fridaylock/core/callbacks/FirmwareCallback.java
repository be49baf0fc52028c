package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.ProgressUpdateModel;

/**
 * Receives results of the can-update check, the firmware check and progress updates.
 */
public interface FirmwareCallback {

    void canUpdateFirmware(CanUpdateFirmwareRequest canUpdateFirmwareRequest);

    void checkFirmware(CheckFirmwareRequest checkFirmwareRequest);

    void downloadFirmware(ProgressUpdateModel progressUpdateModel);
}
