package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.ProgressUpdateModel;

/**
 * Runs the can-update check, the firmware check and the firmware download.
 */
public interface FirmwareCallback {

    void canUpdateFirmware(CanUpdateFirmwareRequest canUpdateFirmwareRequest);

    void checkFirmware(CheckFirmwareRequest checkFirmwareRequest);

    void downloadFirmware(ProgressUpdateModel progressUpdateModel);
}
