/*
 * Pushes a Wi-Fi configuration package to a lock. setConfigPath and loadConfig read a zip and
 * parse its config.txt into segments. connect then, on a posted task, checks that a path is set,
 * the presenter is not yet connected and Bluetooth is on, resets segment progress and runs a
 * LockCommand. Once connected, runSync builds the firmware with WifiFwBuilder and hands it to a
 * FirmwareUpdater, which is kept and rerun on later connections until disconnect clears it. The
 * connected flag gates reconnects, so disconnect must run before connect can start again.
 */
package com.sysania.fridaylock.presenters2;

import android.net.Uri;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.command.ConnectionCallback;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.core.command.FirmwareUpdater;
import com.sysania.fridaylock.core.command.LockCommand;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.contracts.LabelCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.WifiFwBuilder;
import com.sysania.fridaylock.utils.WifiSegmentParser;
import com.sysania.fridaylock.utils.ZipFileReader;

import java.util.ArrayList;
import java.util.HashMap;

public class LockConfigPresenter extends BasePresenter {

    private static final String logTag = "cp";


    private final LabelCallbacks view;
    private final Lock lock;
    private String configPath;
    private FirmwareUpdater syncRunner;
    /**
     * Zip entries by name from the last loadConfig; the firmware builder reads from this map.
     */
    private HashMap<String, byte[]> configFiles;
    private boolean connected = false;
    private WifiSegmentParser configParser;
    /**
     * Parsed segments from config.txt; getSegments hands out this same list, and loadConfig clears
     * and refills it in place, so holders see the new contents.
     */
    private ArrayList<WifiSegmentInfo> segments = new ArrayList<>();

    private LockConfigPresenter(Lock lock, LabelCallbacks view) {
        this.lock = lock;
        this.view = view;
    }

    public static LockConfigPresenter create(Lock lock, LabelCallbacks view) {
        return new LockConfigPresenter(lock, view);
    }
    

    public void connect() {
        post(this::connectIfReady);
    }

    /**
     * canConnect runs first and shows its hint when no path is set even if Bluetooth is off; a
     * null lock is reported only after both checks pass.
     */
    private void connectIfReady() {
        if (canConnect() && AppUtils.checkBluetoothEnabled()) {
            if (lock == null) {
                view.showError(getStringRes(R.string.no_information_about_lock));
                return;
            }
            view.showText(view.formatText("Connecting"));
            resetSegmentProgress();
            view.showProgress();
            startConnection();
        }
    }

    private void resetSegmentProgress() {
        for (WifiSegmentInfo segment : segments) {
            segment.setProgress(0);
        }
    }

    private void startConnection() {
        refreshIfChanged(lock.getCode());
        // execute only resets progress and calls complete, so the listener's success path, through
        // runSync, carries the rest of the work.
        new LockCommand(lock, createConnectionListener()) {
            @Override
            protected void execute() {
                resetSegmentProgress();
                complete();
            }
        }.run(false);
    }

    private ConnectionCallback createConnectionListener() {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel result) {
                onConnected();
            }

            @Override
            public void onError(String errorMessage) {
                onConnectFailed(errorMessage);
            }
        };
    }

    /**
     * connected is reset only when a non-empty message arrives; a null or empty message shows
     * "Disconnected" and leaves the flag as it was.
     */
    private void onConnectFailed(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            connected = false;
            Logger.logError(logTag, "connectToLock failed with - " + errorMessage);
            view.showText(view.formatError(errorMessage));
        } else {
            view.showText(view.formatError("Disconnected"));
        }
        view.hideProgress();
    }

    private void onConnected() {
        connected = true;
        view.showText(view.formatSuccess("Connected"));
        view.hideProgress();
        runSync();
    }

    /**
     * First connection: the builder runs on a posted task and its completion callback creates and
     * starts the updater. Later connections reuse that updater without rebuilding, so a new
     * configFiles takes effect only after disconnect sets syncRunner to null.
     */
    private void runSync() {
        if (syncRunner == null) {
            WifiFwBuilder builder = new WifiFwBuilder(configFiles, segments, lock);
            post(() -> builder.build(() -> startSync(builder)));
        } else {
            syncRunner.run(false);
        }
    }

    private void startSync(WifiFwBuilder builder) {
        syncRunner = new FirmwareUpdater(builder, createSyncListener());
        syncRunner.run(false);
    }

    private ConnectionCallback createSyncListener() {
        return new ConnectionCallback() {
            @Override
            public void onComplete(DeviceModel result) {
                ConnectionManager.getInstance().disconnect();
                view.onComplete();
            }

            @Override
            public void onError(String errorMessage) {
                // Sync errors only show text; connected stays true and syncRunner is kept, so
                // connect does nothing until disconnect runs.
                view.showText(view.formatError(TextUtils.isEmpty(errorMessage) ? "Disconnected" : errorMessage));
            }
        };
    }

    private String getFileName(String config) {
        Uri uri = Uri.parse(config);
        return uri.getLastPathSegment();
    }

    /**
     * Cancels pending requests when no device is connected or the connected device's manufacture
     * data differs from this lock's code; the same lock leaves them queued.
     */
    private void refreshIfChanged(String code) {
        final DeviceModel deviceModel = ConnectionManager.getInstance().getDeviceModel();
        if (deviceModel == null || !deviceModel.getManufactureData().equals(code)) {
            getRequestSender().cancelPending();
        }
    }

    /**
     * The hint appears whenever the path is null, also while connected; a connected presenter
     * never passes.
     */
    private boolean canConnect() {
        boolean validConfig = configPath != null;
        if (!validConfig) {
            view.showText("Select configuration first");
        }
        return !connected && validConfig;
    }

    public void stopSync() {
        if (syncRunner != null) {
            syncRunner.onDestroy();
        }
    }

    /**
     * Ends any running sync and forgets the updater, so the next connection rebuilds the firmware
     * from the current configFiles.
     */
    public void disconnect() {
        stopSync();
        syncRunner = null;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public ArrayList<WifiSegmentInfo> getSegments() {
        return segments;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    /**
     * If reading the zip fails the old segments stay; if parsing fails after the clear, segments
     * is left empty, and either way only the message is shown. configFiles is replaced before
     * parsing, so it may hold the new zip even when parsing failed.
     */
    public void loadConfig() {
        try {
            configFiles = ZipFileReader.readZipEntries(configPath);
            segments.clear();
            segments.addAll(getParser().parse(configFiles.get("config.txt")));
        } catch (Exception e) {
            view.showText("Unable to parse current config");
        }
    }

    private WifiSegmentParser getParser() {
        if (configParser == null) {
            configParser = new WifiSegmentParser(ParserSourceImpl.create(view));
        }
        return configParser;
    }

    /**
     * A path such as "/sdcard/configs/lock.zip" gives "lock.zip"; a null or empty path gives the
     * choose-config string.
     */
    public String getConfigName() {
        return TextUtils.isEmpty(configPath) ? getStringRes(R.string.choose_config) : getFileName(configPath);
    }
}
