/*
 * Drives a lock's firmware check and update for one screen. connectAndCheck connects over
 * Bluetooth through WifiFwInfoCommand, and the resulting device model feeds a server check whose
 * response is kept in firmwareResponse. startUpdate then downloads each part that the response
 * marks (wifi, app, sd, bootloader, in that order) and adds each file name to pendingFiles. It
 * transfers the wifi zip first through FirmwareUpdater, then the remaining files through one
 * FirmwareUpdateCommand. startUpdate needs a finished check, because the download chain reads
 * firmwareResponse.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.Observable;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.FirmwareUpdateCommand;
import com.sysania.fridaylock.core.command.FirmwareUpdater;
import com.sysania.fridaylock.core.command.WifiFwInfoCommand;
import com.sysania.fridaylock.models.CheckFirmwareRequest;
import com.sysania.fridaylock.models.CheckFirmwareResponse;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.FwProgressCallback;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.ProgressUpdateModel;
import com.sysania.fridaylock.models.UploadFWModel;
import com.sysania.fridaylock.contracts.UnlockCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.WifiFwBuilder;

import java.util.ArrayList;

public class FirmwarePresenter extends BasePresenter {

    private static final String TAG = "bv";

    private final UnlockCallbacks view;
    /**
     * Set by the last check that got a response; the download chain reads from it which parts need
     * upgrading, so it must be non-null before beginUpdate runs.
     */
    private CheckFirmwareResponse firmwareResponse;
    /**
     * Names of downloaded firmware files still to be sent to the lock. startUpdate downloads only
     * while this is empty, and the wifi callback removes "wifi.zip" once that file is sent. The
     * same list object is passed to UploadFWModel.
     */
    private ArrayList<String> pendingFiles;
    /**
     * Created on the first non-wifi transfer and then reused, so a restart calls execute again on
     * the same command; handleProgressMessage asks it whether it can continue.
     */
    private FirmwareUpdateCommand uploadTask;
    /**
     * Null until the wifi image has been built; once set, later wifi transfers reuse it instead of
     * loading and building the image again.
     */
    private FirmwareUpdater wifiTask;

    private final Lock lock;

    private FirmwarePresenter(final Lock lock, UnlockCallbacks callbacks){
        view = callbacks;
        this.lock = lock;
        pendingFiles = new ArrayList<>();
    }

    public static FirmwarePresenter create(final Lock lock, UnlockCallbacks callbacks){
        return new FirmwarePresenter(lock, callbacks);
    }

    /**
     * beginUpdate also calls this, so a deletion is posted before any download is requested.
     */
    public void cleanupFiles(){
        post(AppUtils::deleteFirmwareFiles);
    }

    public void connectAndCheck(){
        // When Bluetooth is off nothing happens and the view gets no message.
        if(AppUtils.checkBluetoothEnabled()){
            post(this::runCheck);
        }
    }

    private void runCheck(){
        if(lock != null){
            view.showProgress();
            // The connected device is compared before the new connection starts, so queued
            // requests are cancelled before WifiFwInfoCommand runs.
            checkManufactureData(lock.getCode());
            connectWithLock(lock);
        }
        else{
            view.showFailure(getStringRes(R.string.no_information_about_lock));
        }
    }

    private void connectWithLock(Lock lock){
        new WifiFwInfoCommand(lock, createConnectionCallback()).execute(false);
    }

    private ConnectionCallback createConnectionCallback(){
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                // Progress stays visible through the network check and is hidden when that check
                // answers or fails.
                checkUpdates(model);
            }

            @Override
            public void onError(String errorMessage) {
                view.hideProgress();
                // An empty error message hides progress without showing a failure.
                if(!TextUtils.isEmpty(errorMessage)){
                    Logger.logError(TAG, "connectToLock failed with - " + errorMessage);
                    view.showFailure(errorMessage);
                }
            }
        };
    }

    private void checkManufactureData(String manufactureData){
        DeviceModel deviceInfo = ConnectionManager.getInstance().getConnectedDevice();
        // Either no connected device or a device whose manufacture data differs from the lock's
        // code cancels the request sender's pending requests; a matching device leaves them
        // queued.
        if(deviceInfo == null || !deviceInfo.getManufactureData().equals(manufactureData)){
            getRequestSender().cancelPending();
        }
    }

    private void checkUpdates(final DeviceModel deviceInfo){
        // Without network, progress is hidden and a network error is shown; the check is not
        // retried.
        if(AppUtils.checkNetworkAvailable()){
            post(() -> sendCheckRequest(deviceInfo));
        }
        else{
            view.hideProgress();
            view.showFailure(getStringRes(R.string.error_network));
        }
    }

    private void sendCheckRequest(DeviceModel deviceInfo){
        final CheckFirmwareRequest request = new CheckFirmwareRequest(deviceInfo);
        // The callback is attached before the request is sent, so a change raised while sending is
        // still observed.
        watchCheckRequest(request);
        getRequestSender().checkFirmware(request);
    }

    private void watchCheckRequest(final CheckFirmwareRequest request){
        request.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // The callback removes itself first, so only the first property change is handled.
                request.removeOnPropertyChangedCallback(this);
                view.hideProgress();
                // The result is handled in a later posted task, after progress has been hidden.
                post(() -> handleCheckResult(request));
            }
        });
    }

    /**
     * A null response counts as a failed check, and getResult is shown. When no updates are
     * available, the screen is told so.
     */
    private void handleCheckResult(final CheckFirmwareRequest request){
        if(request.getResponse() != null){
            firmwareResponse = request.getResponse();
            if(firmwareResponse.hasUpdates()){
                // When updates exist, the response's name is used as the result text.
                view.onCheckResult(firmwareResponse.getName());
            }
            else{
                view.onCheckResult(getStringRes(R.string.firmware_up_to_date));
            }
        }
        else{
            view.showFailure(request.getResult());
        }
    }

    public void startUpdate(){
        post(() -> {
            // An empty list means nothing has been downloaded yet, so the download chain runs.
            // Otherwise the already downloaded files are sent straight away, as happens when
            // startUpdate is called again after a failed transfer.
            if(pendingFiles.isEmpty()){
                post(this::beginUpdate);
            }
            else{
                prepareTransfer();
            }
        });
    }

    private void prepareTransfer(){
        resetViews();
        transferNextFile();
    }

    private void resetViews(){
        view.showUpdateView();
        view.resetProgress();
    }

    private void transferNextFile(){
        // The wifi image always goes first: while "wifi.zip" is pending the other files wait,
        // until the wifi callback removes it and calls back here.
        if(pendingFiles.contains("wifi.zip")){
            startWifiTransfer();
        }
        else {
            // The upload command is built only once, over the shared pendingFiles list, and later
            // calls reuse it.
            if(uploadTask == null){
                uploadTask = new FirmwareUpdateCommand(new UploadFWModel(pendingFiles, lock, createProgressCallback()), createUploadCallback());
            }
            uploadTask.execute(false);
        }
    }

    private void startWifiTransfer(){
        if(wifiTask == null){
            // The zip load and build run in a posted task, and the updater starts only from the
            // builder's completion callback.
            post(() -> {
                final WifiFwBuilder builder = FirmwareFileLoader.loadWifiFirmware(lock);
                builder.build(() -> launchWifiUpdater(builder));
            });
        }
        else{
            wifiTask.execute(false);
        }
    }

    private void launchWifiUpdater(final WifiFwBuilder builder){
        // Storing the updater makes later wifi transfers skip the load and build.
        wifiTask = new FirmwareUpdater(builder, createProgressCallback(), createWifiCallback());
        wifiTask.execute(false);
    }

    private ConnectionCallback createWifiCallback(){
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                pendingFiles.remove("wifi.zip");
                // With "wifi.zip" removed, an empty list means only wifi was pending, so the
                // update ends here; otherwise the other files go to the upload command.
                if(pendingFiles.isEmpty()){
                    ConnectionManager.getInstance().disconnect();
                    view.onUpdateFinished();
                }
                else{
                    transferNextFile();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Wifi errors are only shown; unlike upload errors, they get no delayed retry.
                view.showFailure(errorMessage);
            }
        };
    }

    private ConnectionCallback createUploadCallback(){
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel model) {
                // Completion of the upload command ends the whole update and drops the Bluetooth
                // connection.
                ConnectionManager.getInstance().disconnect();
                view.onUpdateFinished();
            }

            @Override
            public void onError(final String errorMessage) {
                // The error is handled 5000 ms later, so any restart of the transfer or any error
                // display comes after that delay.
                postDelayed(() -> handleProgressMessage(errorMessage), 5000L);
            }
        };
    }

    /**
     * There are three outcomes. An uncancelled upload that may continue (two tries at one offset
     * while connected) is restarted while the view is active. Any other message except the "applying changes" text is shown as an error with a
     * retry option. That text is shown only as a status.
     */
    private void handleProgressMessage(final String message){
        if(uploadTask.canContinue() && !uploadTask.isCancelled()){
            // If the view is not active, nothing happens and the upload is not restarted.
            if(view.isActive()){
                // Progress is reset only when the update view has to be shown again.
                if(!view.isUpdateViewShown()){
                    resetViews();
                }
                transferNextFile();
            }
        }
        else if(!getStringRes(R.string.applying_changes).equals(message)){
            view.showUpdateError(message);
            view.showRetryOption();
        }
        //the lock reports that it is applying the changes
        else{
            view.showStatusMessage(message);
        }
    }

    private FwProgressCallback createProgressCallback(){
        // Each call returns a new adapter that forwards progress to the same view.
        return ProgressCallbackAdapter.create(view);
    }

    private void beginUpdate(){
        cleanupFiles();

        // Without network nothing is downloaded and the view is not told.
        if(AppUtils.checkNetworkAvailable()){
            resetViews();
            checkWifiUpgrade();
        }
    }

    // downloads the available parts one after another: wifi, app, sd, bootloader
    private void checkWifiUpgrade(){
        if(firmwareResponse.getWifiUpgrade() > 0){
            // This chain passes type codes 4 for wifi, 1 for app, 2 for sd and 3 for bootloader.
            // Each step moves on through its action only after its download finishes without an
            // error.
            startFirmwareStep(firmwareResponse, (short) 4, () -> {
                checkAppUpgrade();
            });
        }
        else{
            checkAppUpgrade();
        }
    }

    private void checkAppUpgrade(){
        if(firmwareResponse.getAppUpgrade() > 0){
            startFirmwareStep(firmwareResponse, (short) 1, () -> checkSdUpgrade());
        }
        else{
            checkSdUpgrade();
        }
    }

    private void checkSdUpgrade(){
        if(firmwareResponse.getSdUpgrade() > 0){
            startFirmwareStep(firmwareResponse, (short) 2, () -> checkBlUpgrade());
        }
        else{
            checkBlUpgrade();
        }
    }

    private void checkBlUpgrade(){
        if(firmwareResponse.getBlUpgrade() > 0){
            // After the last part, the transfer starts. If no part was marked, pendingFiles is
            // empty and the upload command is built over an empty list.
            startFirmwareStep(firmwareResponse, (short) 3, () -> transferNextFile());
        }
        else{
            transferNextFile();
        }
    }

    private void startFirmwareStep(CheckFirmwareResponse response, short fwType, final FirmwareStepAction action){
        final ProgressUpdateModel model = new ProgressUpdateModel(fwType, response);
        // As with the check request, the watcher is attached before the download is requested.
        watchStepProgress(model, action);
        getRequestSender().downloadFirmware(model);
    }

    private void watchStepProgress(final ProgressUpdateModel model, final FirmwareStepAction action){
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                model.removeOnPropertyChangedCallback(this);
                // The callback has already removed itself, so a change that arrives while the view
                // is inactive, or before the download is finished, ends the chain with no further
                // action.
                if(view.isActive() && model.isDownloadFinished()){
                    if(TextUtils.isEmpty(model.getErrorMessage())){
                        // The file name for this type joins pendingFiles before the next step
                        // runs; for the wifi part the name must equal "wifi.zip", or
                        // transferNextFile will not route it to the wifi updater.
                        pendingFiles.add(AppUtils.getFirmwareName(model.getFwType()));
                        action.run();
                    }
                    else{
                        // A download error stops the chain: later parts are not downloaded and
                        // nothing is transferred.
                        view.showFailure(model.getErrorMessage());
                        view.showUpdateError(model.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Only the upload command is stopped; the wifi updater is left as it is.
     */
    public void resumeUpdate(){
        if(uploadTask != null){
            uploadTask.onDestroy();
        }
    }

    /**
     * Continuation that runs after a part downloads without an error.
     */
    interface FirmwareStepAction {
        void run();
    }
}
