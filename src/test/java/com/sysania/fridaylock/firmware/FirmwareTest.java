/*
 * Drives the lock firmware update screen and the Wi-Fi module configuration screen end to end. A
 * signed-in backend is on one side and a simulated lock with a known firmware version is on the
 * other. Each test registers the lock's public key with the backend, opens its screen from a plain
 * activity, and acts through the generated binding's views. It then waits with the shared run
 * helper until the texts, dialogs, toasts or the lock's own version show the outcome. The
 * configuration files are built in the cache directory, as raw bytes or as zips, and handed to the
 * screen through a faked file-picker result.
 */
package com.sysania.fridaylock.firmware;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysania.fridaylock.Host;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.FirmwareUpdateBinding;
import com.sysania.fridaylock.binding.WifiSegmentsBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.stubs.backend.StandInBackend;
import com.sysania.fridaylock.stubs.lock.StandInLock;
import com.sysania.fridaylock.views.activities.FirmwareUpdateActivity;
import com.sysania.fridaylock.views.activities.WifiFirmwareUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.sysania.fridaylock.firmware.WifiSetupTest.dialogShowing;
import static com.sysania.fridaylock.firmware.WifiSetupTest.dialogText;
import static com.sysania.fridaylock.firmware.WifiSetupTest.lockInReach;
import static com.sysania.fridaylock.firmware.WifiSetupTest.run;
import static com.sysania.fridaylock.firmware.WifiSetupTest.shownError;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Lock firmware update and Wi-Fi module configuration, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private static final String PHONE = "+15550100010";
    private StandInBackend backend;
    private StandInLock lock;

    @Before
    public void signIn() throws IOException {
        // The profile is set after sign-in, so the screens see a profile already in the session.
        backend = Host.signedIn(PHONE);
        App.getSessionService().setProfile(new Profile());
    }

    @After
    public void stop() {
        // Pending work is cancelled before the backend stops.
        App.getCoreService().cancelPending();
        backend.stop();
    }

    private Lock lock(String code, int firmware) {
        // Kept in a field so tests can read the lock's firmware and set its battery after the
        // screen is open.
        lock = new StandInLock(code, firmware);
        backend.addLock(PHONE, code, lock.publicKey(), "Front", "Home");
        return lockInReach(lock);
    }

    private FirmwareUpdateBinding firmwareScreen(String code, int firmware) {
        FirmwareUpdateActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), lock(code, firmware));
        FirmwareUpdateActivity screen = Host.showNext(FirmwareUpdateActivity.class);
        // The binding is recovered from the first child of the content view, the root the activity
        // set its layout on.
        return DataBindingUtil.findBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the data repeatable: bytes(300) gives the same 300 bytes on
        // every run.
        new Random(size).nextBytes(data);
        return data;
    }

    /** Check, download from the server's URL, chunks to the lock, the server's approval, the lock restarts on it. */
    @Test
    public void newFirmwareGoesFromTheServerToTheLock() {
        // Version 101 against the lock's 100, so the check must offer an update.
        backend.addFirmware("app", 3, 101, 0x1000, bytes(300));
        FirmwareUpdateBinding screen = firmwareScreen("0A0B0E01", 100);
        // The check text and the absence of a dialog together mean the check finished.
        run(() -> screen.checkFwText.getText().toString().equals("Firmware for hardware 3") && !dialogShowing());
        screen.downloadButton.performClick();
        run(() -> screen.downloadButton.getProgress() > 0);
        Activity activity = (Activity) screen.getRoot().getContext();
        // Pressing back while busy must ask before stopping; dismissing the question lets the
        // update go on, as the success dialog awaited next shows.
        activity.onBackPressed();   // busy: asks first
        assertEquals(activity.getString(R.string.confirm_stop_upgrade_text), shownError());
        ShadowDialog.getLatestDialog().dismiss();
        run(() -> activity.getString(R.string.firmware_update_successful).equals(dialogText()));
        assertEquals(101, lock.firmware());
        // The button's progress ends at 100 once the lock has accepted the file.
        assertEquals(100, screen.downloadButton.getProgress());
    }

    /** The server offers nothing newer. */
    @Test
    public void upToDateLockIsSaidToBe() {
        // Same version as the lock, so nothing newer is offered.
        backend.addFirmware("app", 3, 100, 0x1000, bytes(300));
        FirmwareUpdateBinding screen = firmwareScreen("0A0B0E02", 100);
        run(() -> screen.checkFwText.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.firmware_up_to_date)));
    }

    /** The lock refuses the file (battery too low); after two more tries the screen says so and offers a retry. */
    @Test
    public void lockRefusingTheFileEndsInTryLater() {
        backend.addFirmware("app", 3, 101, 0x1000, bytes(300));
        FirmwareUpdateBinding screen = firmwareScreen("0A0B0E03", 100);
        // The battery is lowered after the screen opens but before download, so it is the lock's
        // refusal and not the check that ends the run.
        lock.setBattery(10);
        run(() -> screen.checkFwText.getText().length() > 0 && !dialogShowing());
        screen.downloadButton.performClick();
        run(() -> screen.fwInfoText.getText().toString().equals(
                RuntimeEnvironment.getApplication().getString(R.string.try_later, "Battery too low")) && screen.downloadButton.isIdle());
        // The lock's firmware is unchanged after the refusal and the retries.
        assertEquals(100, lock.firmware());
    }

    private WifiSegmentsBinding wifiScreen;
    private WifiFirmwareUpdateActivity wifiActivity;

    private void openWifiScreen(String code) {
        WifiFirmwareUpdateActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), lock(code, 100));
        wifiActivity = Host.showNext(WifiFirmwareUpdateActivity.class);
        wifiScreen = DataBindingUtil.findBinding(((ViewGroup) wifiActivity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** The file picker opens on the pick row; it returns this file. */
    private void pick(File file) {
        wifiScreen.firstActionText.performClick();
        // The pick row must start the file picker for a result; the test answers it directly with
        // the document list the picker returns.
        ShadowActivity.IntentForResult picker = shadowOf(wifiActivity).getNextStartedActivityForResult();
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.intent.getComponent().getClassName());
        shadowOf(wifiActivity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Collections.singletonList(file.getPath()))));
    }

    private File file(String name, byte[] content, String... zipEntries) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // With no entry names the file is written raw, giving a file that is not a zip.
            if (zipEntries.length == 0) {
                out.write(content);
            } else {
                ZipOutputStream zip = new ZipOutputStream(out);
                for (int i = 0; i < zipEntries.length; i++) {
                    // Every entry is placed under the wifi folder; the first gets the given
                    // content, and the others get generated bytes of 250, 300 and so on.
                    zip.putNextEntry(new ZipEntry("wifi/" + zipEntries[i]));
                    zip.write(i == 0 ? content : bytes(200 + 50 * i));
                }
                // finish writes the zip's central directory without closing the underlying stream,
                // which the try block closes.
                zip.finish();
            }
        }
        return file;
    }

    private ViewGroup segments() {
        ViewGroup list = (ViewGroup) wifiScreen.secondActionText.getParent();
        // The segment list is the view that follows the connect row in the same parent.
        return (ViewGroup) list.getChildAt(list.indexOfChild(wifiScreen.secondActionText) + 1);
    }

    private String status() {
        return wifiScreen.subtitleText.getText().toString();
    }

    /** Storage permission, a picked zip (config.txt lists two segments), connect, segments to the Wi-Fi module. */
    @Test
    public void configurationZipGoesToTheWifiModule() throws IOException {
        openWifiScreen("0A0B0E04");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The config lists two segments at version 7, naming the other two entries, so the screen
        // must show two rows and the lock must end at Wi-Fi version 7.
        pick(file("module7.zip", "num,version,address,file\n0,7,1000,boot.bin\n1,7,8000,app.bin\n".getBytes(), "config.txt", "boot.bin", "app.bin"));
        run(() -> wifiScreen.firstActionText.getText().toString().equals("module7.zip") && segments().getChildCount() == 2);
        ViewGroup firstSegment = (ViewGroup) segments().getChildAt(0);
        assertEquals("boot.bin", ((TextView) firstSegment.getChildAt(0)).getText().toString());   // name, then version
        assertEquals("7", ((TextView) firstSegment.getChildAt(1)).getText().toString());
        wifiScreen.secondActionText.performClick();
        run(() -> lock.wifiFirmware() == 7 && "Wifi updated".equals(ShadowToast.getTextOfLatestToast()) && status().equals("Disconnected"));
        Spanned text = (Spanned) wifiScreen.subtitleText.getText();
        // After the update the status reads Disconnected, and its first colour span must be the
        // red from resources.
        assertEquals(wifiActivity.getColor(R.color.fw_color_red), text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /** Connect before choosing asks for a configuration; without storage permission it is explained; a file that is no zip is reported. */
    @Test
    public void configurationProblemsAreShown() throws IOException {
        openWifiScreen("0A0B0E05");
        // Connecting before any file is chosen must only report that a configuration is needed.
        wifiScreen.secondActionText.performClick();
        run(() -> status().equals("Select configuration first"));
        // Without storage permission, tapping the pick row shows an explanation instead of opening
        // the picker.
        wifiScreen.firstActionText.performClick();
        assertEquals(wifiActivity.getString(R.string.storage_explanation), shownError());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Raw bytes with a zip name, so parsing the configuration fails.
        pick(file("notes.zip", "not a zip".getBytes()));
        run(() -> status().equals("Unable to parse current config"));
        // The lock's Wi-Fi firmware stays at the 1 it started with.
        assertEquals(1, lock.wifiFirmware());
    }
}
