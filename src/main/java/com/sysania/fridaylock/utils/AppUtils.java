/*
 * Static helpers shared across the app: Bluetooth and network checks, keyboard control, asset and
 * private-file I/O for country data and firmware images, date and name formatting, log capture to
 * an encrypted file, and lookups over the places, locks and geofence entries held by
 * App.getSessionService(). Each check* method returns the matching is* result and also shows a
 * toast when that result is false. Geofence helpers read the stored list, change it and write it
 * back through setGeofencePoints, so each change is a read-modify-write of shared session state.
 * Handlers come either from a new HandlerThread per call or from one lazily started BLE thread
 * that every caller reuses.
 */
package com.sysania.fridaylock.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.geo.GeoManager;
import com.sysania.fridaylock.models.CountryModel;
import com.sysania.fridaylock.models.GeoLockModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockSettings;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.net.PrivacyPolicyFetcher;
import com.sysania.fridaylock.store.SettingsStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils {
    /**
     * Started by the first getBleHandler call and never quit here; every handler it returns shares
     * this thread's looper.
     */
    private static HandlerThread bleThread;

    private AppUtils() { }
    private static final String TAG = "h";
    /**
     * Incremented once per createHandlerThread call to number worker thread names, starting at 0.
     */
    private static int threadCounter = 0;

    /**
     * Gives the same result as isBluetoothEnabled, and also toasts bt_turned_off when Bluetooth is
     * off or the device has no adapter.
     */
    public static boolean checkBluetoothEnabled() {
        boolean isBluetoothEnabled = isBluetoothEnabled();
        if (!isBluetoothEnabled) {
            ToastUtils.showToastResId(App.getInstance(), R.string.bt_turned_off);
        }
        return isBluetoothEnabled;
    }

    public static boolean isBluetoothEnabled() {
        // A null default adapter means the device has no Bluetooth, which counts as disabled.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    public static View.OnTouchListener createHideKeyboardOnTouch() {
        // Returns false so the touch still reaches the view's own handling; the keyboard is hidden
        // only on ACTION_DOWN, so once per gesture.
        return (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard(v);
            }
            return false;
        };
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any active network counts, since no connected-state check is made; a null manager or no
        // active network gives false.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean checkNetworkAvailable() {
        boolean isNetworkAvailable = isNetworkAvailable();
        if (!isNetworkAvailable) {
            ToastUtils.showToastResId(App.getInstance(), R.string.error_network);
        }
        return isNetworkAvailable;
    }

    /**
     * The privacy policy download runs on a new plain thread so the caller is not blocked; with no
     * network the method only toasts and returns.
     */
    public static void syncWithServer() {
        if (checkNetworkAvailable()) {
            new Thread(() -> new PrivacyPolicyFetcher(null).downloadPrivacyPolicy()).start();
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // Toggles rather than shows, so if the keyboard is already open this call can
                // close it; the view only supplies a context.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * A null target throws, because the matcher needs a character sequence.
     */
    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns an empty list when the asset can't be read or is empty; otherwise returns the list
     * Gson builds from the JSON, with the element type given by CountryModel.getListTokenType().
     */
    public static ArrayList<CountryModel> loadCountries(Context context) {
        ArrayList<CountryModel> countries = new ArrayList<>();
        String jsonString = readCountriesJson(context);
        if (!TextUtils.isEmpty(jsonString)) {
            countries = GsonHolder.getGson().fromJson(jsonString,
                    CountryModel.getListTokenType());
        }

        return countries;
    }

    /**
     * Reads the whole Countries.json asset as UTF-8 into a buffer sized by available(); returns
     * null on any IOException.
     */
    private static String readCountriesJson(Context context) {
        String json;
        try {
            InputStream is = context.getAssets().open("Countries.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Absent and unknown SIM states both count as no SIM; every other state, locked ones
        // included, counts as present.
        return telMgr != null && !(telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || telMgr.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * Writes data to app-private storage under fileName, replacing any existing file; on any
     * failure it logs and returns false.
     */
    public static boolean storeFirmware(byte[] data, String fileName) {
        FileOutputStream fos;
        try {
            fos = App.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            Logger.logErrorException(TAG, "storeFw()", e);
            return false;
        }
    }

    /**
     * Deletes only types 1 to 3 (main.bin, sd.bin, bootLoader.bin); the type 4 wifi.zip stays in
     * place.
     */
    public static void deleteFirmwareFiles() {
        deleteFile(AppUtils.getFirmwareName((short) 1));
        deleteFile(AppUtils.getFirmwareName((short) 2));
        deleteFile(AppUtils.getFirmwareName((short) 3));
    }

    public static void deleteFile(String fileName) {
        App.getInstance().deleteFile(fileName);
    }

    /**
     * The buffer is sized from the file length before the file is opened. A missing file has
     * length 0, so the open fails and an empty array is returned rather than null.
     */
    public static byte[] readFirmware(String fileName) {
        byte[] buff = null;
        try {
            String path = App.getInstance().getFilesDir() + File.separator + fileName;
            final File file = new File(path);
            buff = new byte[(int) file.length()];

            FileInputStream fos = App.getInstance().openFileInput(fileName);
            fos.read(buff);
            fos.close();
        } catch (Exception e) {
            Logger.logErrorException(TAG, "readFW()", e);
        }
        return buff;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatHistoryDate(String date) {
        String formattedString = date;
        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MM-yyyy hh.mm a");
        SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            date = date.replace("T", " ").replace("Z", "");
            date = date.split("\\.\\d*")[0];
            Date oldDate = oldDateFormat.parse(date);
            formattedString = newDateFormat.format(oldDate);
        } catch (ParseException e) {
            Logger.logErrorException(TAG, "formatHistoryActivity()", e);
        }
        return formattedString;
    }

    /**
     * Despite the name, returns the CRC-16 of data as computed by Crc16.
     */
    public static short parseShort(byte[] data) {
        return Crc16.computeCrc16(data);
    }

    /**
     * Maps a firmware type to its private file name: 1 gives main.bin, 2 sd.bin, 3 bootLoader.bin,
     * 4 wifi.zip, and any other value _fw.bin.
     */
    public static String getFirmwareName(short type) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case 1:
                builder.append("main");
                break;
            case 2:
                builder.append("sd");
                break;
            case 3:
                builder.append("bootLoader");
                break;
            case 4:
                builder.append("wifi");
                break;
            default:
                builder.append("_fw");
        }
        if (type == 4) {
            builder.append(".zip");
        } else {
            builder.append(".bin");
        }
        return builder.toString();
    }

    public static String capitalize(String s) {
        // Only the first character is upper-cased and the rest is kept as is; null and empty
        // strings come back unchanged.
        if (!TextUtils.isEmpty(s)) {
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        } else {
            return s;
        }
    }

    /**
     * The to argument fills the subject, and recipients fill EXTRA_EMAIL. Each extra is added only
     * when present, and NEW_TASK lets a non-Activity context start the intent.
     */
    public static Intent createEmailIntent(String to, String[] recipients, String body, Uri uri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("message/rfc822");
        if (!TextUtils.isEmpty(to)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, to);
        }
        if (recipients != null && recipients.length > 0) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        if (!TextUtils.isEmpty(body)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        return emailIntent;
    }

    public static String getLogs() {
        StringBuilder log = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        try {
            // Dumps the main buffer and exits (-d), keeping errors from every tag plus debug and
            // above for a few named tags. Output read before an exception is still returned.
            Process process = Runtime.getRuntime().exec(
                    "logcat -d -v threadtime -b main *:E,Fabric:D,BluetoothLeScanner:D,BluetoothAdapter:D,BluetoothGatt:D");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(lineSeparator);
            }
        } catch (Exception e) {
            Logger.logErrorException(TAG, "getLogs()", e);
        }
        return log.toString();
    }

    /**
     * Writes the log, encrypted by RsaCipher.encryptPackage, to a file named after the current
     * time under Android/data/<package>/logs on external storage, creating the directory if
     * needed. The File is returned even when writing failed.
     */
    public static File saveLogsToFile(String log) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String package_name = "com.sysania.fridaylock";
        String extState= Environment.getExternalStorageDirectory().getPath();
        String path = "/Android/data";
        File dir = new File(extState+path+"/"+package_name, "logs");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getPath(), sdf.format(cal.getTime()) + ".txt");
        try {
            OutputStream out = new FileOutputStream(file);

            OutputStreamWriter opsw = new OutputStreamWriter(out);
            opsw.write(RsaCipher.encryptPackage(log));
            opsw.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean isPreRelease() {
        return AppUtils.isDebugMode() || "1.0.14".contains("rc");
    }

    public static Lock findLockByCode(String code) {
        Lock l = null;
        // The cast requires getPlaces to return an ArrayList. Codes are compared case-sensitively,
        // and null is returned when no lock in any place matches.
        ArrayList<Place> places = (ArrayList<Place>) App.getSessionService().getPlaces();
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                if (lock.getCode().equals(code)) {
                    l = lock;
                    break;
                }
            }
        }
        return l;
    }

    public static GeoLockModel getGeoLockForLock(Lock lock) {
        return findGeoLockByCode(lock.getCode());
    }

    /**
     * Returns the first stored geofence entry whose code matches exactly, or null.
     */
    public static GeoLockModel findGeoLockByCode(String lockCode) {
        ArrayList<GeoLockModel> geofencePoints = (ArrayList<GeoLockModel>) App.getSessionService().getGeofencePoints();
        for (GeoLockModel glm : geofencePoints) {
            if (glm.getCode().equals(lockCode)) {
                return glm;
            }
        }
        return null;
    }

    /**
     * Removes an entry equal to geoLockModel, as GeoLockModel's equals decides, and appends the
     * new one, so an update also moves the entry to the end before saving.
     */
    public static void updateGeoLock(GeoLockModel geoLockModel) {
        List<GeoLockModel> geofencePoints = App.getSessionService().getGeofencePoints();
        geofencePoints.remove(geoLockModel);
        geofencePoints.add(geoLockModel);
        App.getSessionService().setGeofencePoints(geofencePoints);
    }

    /**
     * The list is written back even when no equal entry was found.
     */
    public static void removeGeoLock(GeoLockModel geoLockModel) {
        List<GeoLockModel> geofencePoints = App.getSessionService().getGeofencePoints();
        geofencePoints.remove(geoLockModel);
        App.getSessionService().setGeofencePoints(geofencePoints);
    }

    /**
     * Hard-wired to false, so each Logger method takes its encrypted branch.
     */
    static boolean isDebugMode() {
        return false;
    }

    public static String getLockDisplayName(Lock lock) {
        // Falls back to the lock code when the name is null or empty; a null lock gives a fixed
        // text instead of throwing.
        return lock == null ? "Lock is null" : TextUtils.isEmpty(lock.getName()) ? lock.getCode() : lock.getName();
    }

    /**
     * Returns null only if the platform lacks SHA-256, after logging.
     */
    static byte[] sha256(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            Logger.logErrorException(TAG, "calculateSha()", e);
        }
        return null;
    }


    /**
     * Each call starts a new HandlerThread that is never quit here, so every call adds one live
     * thread; names run HandlerThred0, HandlerThred1 and so on.
     */
    public static Handler createHandlerThread() {
        HandlerThread workerThread = new HandlerThread("HandlerThred" + nextThreadId());
        workerThread.start();
        return new Handler(workerThread.getLooper());
    }

    private static int nextThreadId() {
        return threadCounter++;
    }

    /**
     * Reads the lock's settings, changes only the auto-unlock flag, and stores the settings back
     * under the same code.
     */
    public static void setAutoUnlock(String code, boolean b) {
        SettingsStorage sessionService = App.getSessionService();
        LockSettings lockSettings = sessionService.getLockSettings(code);
        lockSettings.setIsAutoUnlock(b);
        sessionService.setSettings(lockSettings, code);
    }

    public static boolean hasGeoLocks() {
        List<GeoLockModel> geofencePoints = App.getSessionService().getGeofencePoints();
        return geofencePoints != null && geofencePoints.size() > 0;
    }

    /**
     * Each call returns a new Handler on the one shared looper, so work posted by all callers runs
     * in order on a single thread.
     */
    public static Handler getBleHandler() {
        if (bleThread == null) {
            bleThread = new HandlerThread("BLE_THREAD");
            bleThread.start();
        }
        return new Handler(bleThread.getLooper());
    }

    /**
     * Checks each stored entry against every lock of every fetched place; an empty fetched list
     * makes every entry stale.
     */
    public static void removeStaleGeoLocks(List<Place> fetchedPlaces) {
        List<GeoLockModel> geofencePoints = App.getSessionService().getGeofencePoints();
        if (!geofencePoints.isEmpty()) {
            for (GeoLockModel geoLockModel : geofencePoints) {
                boolean inServerLocks = false;
                for (Place place : fetchedPlaces) {
                    for (Lock lock : place.getLocks()) {
                        // This comparison ignores case, unlike findLockByCode. Stale entries have
                        // their geofence and their stored entry removed.
                        if (lock.getCode().equalsIgnoreCase(geoLockModel.getCode())) {
                            inServerLocks = true;
                        }
                    }
                }
                if (!inServerLocks) {
                    GeoManager.getInstance().removeLock(geoLockModel.getCode());
                }
            }
        }
    }

    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimization(Context context) {
        // TargetApi marks this for M and up, but the method itself does no version check.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below M there are no battery optimizations to ignore, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
        } else {
            return true;
        }
    }

    /**
     * Keeps only entries whose lock exists and has auto-unlock on.
     */
    public static ArrayList<GeoLockModel> getAllGeoLocks() {
        return getGeoLocks(true);
    }

    /**
     * With auto true, keeps entries whose lock exists with auto-unlock on; with false, keeps
     * entries whose lock still exists. Every other entry is deleted from storage through
     * removeGeoLock, so this getter changes stored state.
     */
    public static ArrayList<GeoLockModel> getGeoLocks(boolean auto) {
        ArrayList<GeoLockModel> list = new ArrayList<>();

        List<GeoLockModel> geofencePoints = App.getSessionService().getGeofencePoints();
        for ( GeoLockModel glm : geofencePoints) {
            if (auto ? isAutoUnlock(glm) : (findLockByCode(glm.getCode()) != null)) {
                list.add(glm);
            } else {
                removeGeoLock(glm);
            }
        }
        return list;
    }

    public static boolean isAutoUnlock(GeoLockModel glm) {
        // Lock existence is checked first, so settings are read only for codes that resolve to a
        // known lock.
        return findLockByCode(glm.getCode()) != null && App.getSessionService().getLockSettings(glm.getCode()).isAutoUnlock();
    }

    /**
     * NEW_TASK combined with CLEAR_TASK starts the target in a fresh task and clears any
     * activities already in it.
     */
    public static int getDefaultScanFlags() {
        return Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }
}
