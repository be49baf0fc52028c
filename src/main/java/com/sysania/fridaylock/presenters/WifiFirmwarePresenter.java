/*
 * Loads a configuration file chosen by the user and applies it to the lock from the launching
 * intent through LockConfigPresenter, reporting completion as a Wi-Fi update. The user picks a ZIP
 * file after a storage permission step. Its path goes to the presenter, which loads the config,
 * and the binding is refreshed to show the new name and segments. Status lines from the presenter
 * come through callbacks, are coloured blue, green or red here and kept in the bound statusText
 * field. Leaving while connected needs confirmation, and onStop stops the sync.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WifiSegmentsBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.WifiSegmentInfo;
import com.sysania.fridaylock.contracts.LabelCallbacks;
import com.sysania.fridaylock.presenters2.LockConfigPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.ToastUtils;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.LoadingDialog;
import com.sysania.fridaylock.views.widgets.MessageDialog;

import java.util.ArrayList;

public class WifiFirmwarePresenter extends MainThreadHelper {
    private static final String TAG = "gn";
    private final ScreenHost view;
    /**
     * Colours are resolved once when the class loads and shared by every instance.
     */
    private final static int colorGreen = getColor(R.color.fw_color_green);
    private final static int colorRed = getColor(R.color.fw_color_red);
    private final static int colorBlue = getColor(R.color.fw_color_blue);

    private LockConfigPresenter presenter;
    private WifiSegmentsBinding binding;

    /**
     * Starts empty; presenter callbacks and onWifiUpdated replace it, and setStatusText notifies
     * the binding.
     */
    private CharSequence statusText = "";
    private static final String[] zipExtensions = {
            ".zip"
    };

    public WifiFirmwarePresenter(ScreenHost view) {
        this.view = view;
        initPresenter();
    }

    public CharSequence getStatusText() {
        return statusText;
    }

    public void setStatusText(CharSequence statusText) {
        this.statusText = statusText;
        // refreshes the bound status text
        notifyPropertyChanged(31);
    }

    private CharSequence colorText(String text, int color) {
        Spannable spannableText = new SpannableString(text);
        // The colour span covers the whole text, from 0 to its length.
        spannableText.setSpan(new ForegroundColorSpan(color),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    public String getFirmwareText() {
        return AppUtils.getLockDisplayName(getLockFromIntent());
    }

    public ArrayList<WifiSegmentInfo> getWifiSegments() {
        // Read by the binding and read again after a new config loads through invalidateAll.
        return presenter.getSegments();
    }

    private void initPresenter() {
        binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_wifi_fw);
        presenter = LockConfigPresenter.create(getLockFromIntent(), new LabelCallbacks() {
            @Override
            public void onMessage(String text) {
                ToastUtils.showToastText(view.getHostContext(), text);
            }

            @Override
            public void showText(CharSequence text) {
                // Status updates are posted to the main thread because setStatusText notifies
                // bound views.
                postOnMain(() -> setStatusText(text));
            }

            @Override
            public CharSequence formatText(String text) {
                // The presenter chooses which of these three formatters to call; only the colour
                // is applied here.
                return colorText(text, colorBlue);
            }

            @Override
            public CharSequence formatSuccess(String text) {
                return colorText(text, colorGreen);
            }

            @Override
            public CharSequence formatError(String text) {
                return colorText(text, colorRed);
            }

            @Override
            public void showProgress() {
                showConnecting();
            }

            @Override
            public void showError(String errorMessage) {
                ErrorDialog.showError(view.getHostActivity(), errorMessage);
            }

            @Override
            public void hideProgress() {
                hideConnecting();
            }

            @Override
            public void onComplete() {
                postOnMain(WifiFirmwarePresenter.this::onWifiUpdated);
            }
        });
        binding.setModel(this);
    }

    public void onNextClick(View view) {
        // While disconnected the screen closes at once; while connected the user must confirm.
        if (!presenter.isConnected()) {
            this.view.getHostActivity().finish();
        } else {
            confirmStop();
        }
    }

    public String getWifiName() {
        return presenter.getConfigName();
    }

    private Lock getLockFromIntent() {
        return hasIntentExtra("extraLock") ? view.getHostActivity().getIntent().getParcelableExtra("extraLock") : null;
    }

    private boolean hasIntentExtra(String key) {
        return this.view.getHostActivity() != null && view.getHostActivity().getIntent() != null && view.getHostActivity().getIntent().hasExtra(key);
    }

    public void onScanClick(View view) {
        presenter.connect();
    }

    private void onWifiUpdated() {
        // Disconnects first, then shows a red Disconnected status and a toast.
        presenter.disconnect();
        Logger.logError(TAG, "Wifi updated");
        setStatusText(colorText("Disconnected", colorRed));
        ToastUtils.showToastText(this.view.getHostContext(), "Wifi updated");
    }

    private void confirmStop() {
        MessageDialog.showMessage(this.view.getHostActivity(), R.string.confirm_stop_upgrade_title, R.string.confirm_stop_upgrade_text, R.string.confirm_stop_upgrade_positive_button,
                (dialog, which) -> this.view.getHostActivity().finish());
    }

    private void showConnecting() {
        LoadingDialog.showProgress(this.view.getHostActivity(), R.string.connecting);
    }

    private void hideConnecting() {
        LoadingDialog.dismiss();
    }

    public void onPickFileClick(View view) {
        // Files can be picked only while not connected; taps during a connection are ignored.
        if (!presenter.isConnected()) {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // One handler shows the storage explanation dialog and the other opens the file picker.
        com.github.euzee.permission.f.b(this.view.getHostContext(), new com.github.euzee.permission.a_2()
                .a((com.github.euzee.permission.d) () -> new MaterialDialog.Builder(this.view.getHostContext())
                        .title(R.string.storage_permission)
                        .content(R.string.storage_explanation)
                        .positiveText(android.R.string.ok)
                        .build()
                        .show())
                .a((com.github.euzee.permission.e) this::openFilePicker).a());
    }

    private void openFilePicker() {
        // The picker gets the ZIP label and the .zip extension list, and its result returns
        // through onActivityResult.
        droidninja.filepicker.b_2.a().a(1)
                .b(R.style.AppTheme)
                .a(new ArrayList<>())
                .a(false)
                .a("ZIP", zipExtensions, R.drawable.ic_file)
                .a(this.view.getHostActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 234 that carries data is handled; anything
        // else is ignored.
        if (requestCode == 234 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> filesList = new ArrayList<>();
            // The SELECTED_DOCS extra must be present, since its list is copied as is; only the
            // first path is used.
            filesList.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
            if (filesList.size() > 0) {
                presenter.setConfigPath(filesList.get(0));
                // The current connection is dropped before the new config is loaded.
                presenter.disconnect();
                post(() -> {
                    presenter.loadConfig();
                    // invalidateAll makes every bound getter run again, so the name and segment
                    // list reflect the loaded config.
                    postOnMain(() -> binding.invalidateAll());
                });
            }
        }
    }

    public void onStop() {
        presenter.stopSync();
    }
}
