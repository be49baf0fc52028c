/*
 * Wi-Fi settings screen for a lock passed in the host fragment's arguments under "extraLock". The
 * constructor inflates the layout, creates a WifiPresenter for that lock with callbacks that post
 * view changes through postOnMain, binds itself and the lock to the layout, and sets up the views;
 * the last step asks the presenter to check status. Turning the switch on asks the presenter to
 * scan, and the scan results refill wifiItems, the list shown by the recycler. Turning the switch
 * off asks it to configure. Tapping a network pushes a PresenterFragment whose arguments carry
 * that network's display SSID under "extraWifi".
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WifiSettingsBinding;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.LockWifiScanResult;
import com.sysania.fridaylock.contracts.WifiCallbacks;
import com.sysania.fridaylock.presenters2.WifiPresenter;
import com.sysania.fridaylock.views.adapters.WifiScanAdapter;
import com.sysania.fridaylock.views.fragments.PresenterFragment;
import com.sysania.fridaylock.views.widgets.CustomTextView;
import com.sysania.fridaylock.views.widgets.DividerItemDecoration;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;
import com.sysania.fridaylock.views.widgets.RecyclerItemClickListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

public class EnableWifiScreen extends MainThreadHelper {

    private final WifiPresenter presenter;
    /**
     * The WifiScanAdapter is given this same instance, so showNetworks refills the list in place
     * instead of replacing it.
     */
    private final ObservableArrayList<WifiNetworkItem> wifiItems;
    private final WifiSettingsBinding binding;
    private final ScreenHost host;

    public EnableWifiScreen(ScreenHost host, ViewGroup parent) {
        this.host = host;
        wifiItems = new ObservableArrayList<>();
        // getActivity reads host, so host has to be assigned before this line.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.fragment_enable_wifi, parent, false);
        // getLock returns null when the arguments lack "extraLock", and the presenter is created
        // with whatever it returns.
        presenter = WifiPresenter.create(getLock(), new WifiCallbacks() {
            @Override public void hideProgress() {
                hideProgressDialog();
            }

            @Override public void showError(String message) {
                // The call is qualified with the outer class so that it reaches the private String
                // dialog helper. Without it, the name would resolve to this callback's own
                // showMessage(int).
                EnableWifiScreen.this.showMessage(message);
            }

            @Override public void showApName(DeviceModel deviceModel) {
                // Goes through postOnMain() like the other view updates from presenter callbacks.
                postOnMain(() -> {
                    ((CustomTextView) binding.getRoot().findViewById(R.id.text_ap_name))
                            .setText(deviceModel.getReadLockConfig().getWifiSSID());
                    ((SwitchButton) binding.getRoot().findViewById(R.id.sw_wifi)).setChecked(true);
                });
            }

            @Override public void showMessage(int messageId) {
                // An int message id opens a progress dialog, while the String overload opens an
                // error dialog.
                showProgressDialog(messageId);
            }

            @Override public void showNetworks(ArrayList<LockWifiScanResult> results) {
                postOnMain(() -> {
                    // Clearing first makes each set of scan results replace the previous list
                    // instead of adding to it.
                    wifiItems.clear();
                    // Raw scan results are converted through WifiNetworkItem.buildList before they
                    // are shown.
                    wifiItems.addAll(WifiNetworkItem.buildList(results));
                });
            }

            @Override public void onConfigured() {
                // On configuration, the displayed access-point name is cleared and the switch is
                // left as it is.
                postOnMain(() -> ((CustomTextView) binding.getRoot()
                        .findViewById(R.id.text_ap_name)).setText(""));
            }
        });
        binding.setWifiSettingsHandler(this);
        binding.setLock(getLock());
        setupViews();
    }

    private void showMessage(String message) {
        ErrorDialog.showError(getActivity(), message);
    }

    private Lock getLock() {
        // Null arguments and a missing key both give null.
        return (getArguments() != null && getArguments().getParcelable("extraLock") != null)
                ? getArguments().getParcelable("extraLock")
                : null;
    }

    private void setupViews() {
        ((SwitchButton) binding.getRoot().findViewById(R.id.sw_wifi))
                .setOnCheckedChangeListener((button, isChecked) -> {
                    postOnMain(() -> {
                        if (isChecked) {
                            // Checked starts a scan, whose results arrive through showNetworks;
                            // unchecked calls configure on the presenter.
                            presenter.scan();
                        } else {
                            presenter.configure();
                        }
                    });
                    // Runs right away, outside postOnMain(). On shows the network list, off shows the
                    // Bluetooth-only text.
                    toggleViews(isChecked);
                });

        RecyclerView recyclerView = (RecyclerView) binding.getRoot()
                .findViewById(R.id.rv_wifi_scan);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_thin, true));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            PresenterFragment fragment = createWifiFragment();
            // The host fragment's bundle is reused when there is one, so "extraWifi" is added to
            // it and both fragments share it. Otherwise a fresh bundle carries only the SSID.
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            // position indexes wifiItems directly, which matches the adapter built on the same
            // list.
            bundle.putString("extraWifi", wifiItems.get(position).getDisplaySsid());
            fragment.setArguments(bundle);
            // add plus addToBackStack keeps this screen underneath, so back returns to the network
            // list.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .commit();
        }));
        recyclerView.setAdapter(new WifiScanAdapter(wifiItems));
        // Called only after the switch listener and the adapter are in place, so results reported
        // back find the views ready.
        presenter.checkStatus();
    }

    private void showProgressDialog(int resId) {
        // The dialog is shown through postOnMain() and cannot be cancelled by back or an outside touch.
        postOnMain(() -> {
            Dialog dialog = ProgressDialog.showProgress(getActivity(), resId);
            // Both flags are set inside the posted block, right after the dialog is shown.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        });
    }

    private void hideProgressDialog() {
        // After the posted show, on the main thread.
        postOnMain(ProgressDialog::dismiss);
    }

    /**
     * Reads through host on every call, so the argument bundle is never cached in this class.
     */
    Bundle getArguments() {
        return host.getFragment().getArguments();
    }

    private Activity getActivity() {
        return host.getHostActivity();
    }

    FragmentManager getFragmentManager() {
        return host.getHostFragmentManager();
    }

    private void toggleViews(boolean isChecked) {
        binding.getRoot().findViewById(R.id.text_bt_only)
                .setVisibility(isChecked ? View.GONE : View.VISIBLE);
        binding.getRoot().findViewById(R.id.wifi_list)
                .setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

    /**
     * Package-private factory for the fragment that is pushed when a network is tapped.
     */
    PresenterFragment createWifiFragment() {
        return new PresenterFragment();
    }

    public void onCloseClick(View view) {
        // When there is no host activity, close and back both do nothing.
        if (getActivity() == null) return;
        getActivity().finish();
    }

    public void onBackClick(View view) {
        if (getActivity() == null) return;
        getActivity().onBackPressed();
    }

}
