/*
 * Connects firmware requests to the server and to local file storage. checkFirmware and
 * canUpdateFirmware send the request as JSON and write the outcome back into the same request
 * object: the response on success, the error text otherwise. downloadFirmware runs the download as
 * a background task and reports percentage progress into the ProgressUpdateModel. Received bytes
 * are stored by a further background task. Every path ends in setDownloadFinished, where an empty
 * string means success.
 */
package com.sysania.fridaylock.core;

import com.sysania.fridaylock.core.base.BaseController;
import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.core.callbacks.DownloadCallback;
import com.sysania.fridaylock.core.callbacks.FirmwareCallback;
import com.sysania.fridaylock.models.CanUpdateFirmwareRequest;
import com.sysania.fridaylock.models.CanUpdateFirmwareResponse;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareResponse;
import com.sysania.fridaylock.models.FwInfoModel;
import com.sysania.fridaylock.models.ProgressUpdateModel;
import com.sysania.fridaylock.net.FileDownloader;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

class FirmwareController extends BaseController implements FirmwareCallback {
    private static final String TAG = "c";

    @Override
    public void checkFirmware(CheckFirmwareRequest request) {
        // The request object doubles as the result holder, so callers read the outcome from it
        // rather than from a callback.
        getApi().checkFirmware(request.toJson(), new ConvertCallback<CheckFirmwareResponse>() {

            @Override
            public void onResponse(CheckFirmwareResponse convertModel) {
                request.setResponse(convertModel);
            }

            @Override
            public void onError(String error) {
                request.setResult(error);
            }

        });
    }

    @Override
    public void canUpdateFirmware(CanUpdateFirmwareRequest request) {
        getApi().canUpdateFirmware(request.toJson(), new ConvertCallback<CanUpdateFirmwareResponse>() {

            @Override
            public void onResponse(CanUpdateFirmwareResponse convertModel) {
                request.setResponse(convertModel);
            }

            @Override
            public void onError(String error) {
                request.setResult(error);
            }

        });
    }

    @Override
    public void downloadFirmware(final ProgressUpdateModel model) {
        postBackground(() -> {
            final DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void onProgress(final long transferred, final long total) {
                    // Multiplying before dividing keeps integer precision, and the long arithmetic
                    // avoids overflow for large files; for example, 512 of 2048 bytes gives 51200
                    // / 2048 = 25.
                    int percentage = (int) (100 * transferred / total);
                    model.updateProgress(percentage);
                }

                @Override
                public void onData(final byte[] data) {
                    // Storing runs as its own background task rather than inside the downloader's
                    // callback.
                    postBackground(() -> verifyAndStoreFirmware(data, model));
                }

                @Override
                public void onError(String message) {
                    model.setDownloadFinished(message);
                }

            };

            // Failures while creating or starting the download are logged, and the exception text
            // is reported as the finish message.
            try {
                new FileDownloader(model.getUrl(), downloadCallback).download();
            } catch (Exception e) {
                Logger.logErrorException(TAG, "downloadFW()", e);
                model.setDownloadFinished(e.toString());
            }
        });
    }

    private void verifyAndStoreFirmware(byte[] data, final ProgressUpdateModel model) {
        String fwName = AppUtils.getFirmwareName(model.getFwType());
        // The metadata records the type, version, target address, byte length, a short parsed from
        // the data and the file name.
        FwInfoModel fwInfoModel = new FwInfoModel(model.getFwType(), model.getVersion(), model.getTargetAddress(), data.length, AppUtils.parseShort(data), fwName);
        if (AppUtils.storeFirmware(data, fwName)) {
            // The metadata is saved only after the file was written, so stored info never refers
            // to a file that failed to store.
            getStorage().setStoredFw(fwName, fwInfoModel);
            model.setDownloadFinished("");
        } else {
            model.setDownloadFinished("Failed to store firmware");
        }
    }

}
