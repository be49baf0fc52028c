/*
 * Builds the code-entry screen for setting up a found device, parsed from the host fragment's
 * Found_Device JSON argument or null without it. DeviceSetupPresenter gets that device and a
 * ListCallbacks that shows errors, shows or hides a blocking progress dialog, and on completion
 * opens ModuleFragment. The code field's listener comes from the presenter, so entered codes go
 * straight to it.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.EnterCodeBinding;
import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.presenters2.DeviceSetupPresenter;
import com.sysania.fridaylock.contracts.ListCallbacks;
import com.sysania.fridaylock.views.fragments.ModuleFragment;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

/**
 * Handles the code entry screen during initial lock setup.
 */
public class SetupCodeController extends MainThreadHelper {

    private final EnterCodeBinding binding;
    private final ScreenHost host;
    private final DeviceSetupPresenter setupListener;

    public SetupCodeController(ScreenHost host, ViewGroup container) {
        this.host = host;
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(host.getHostContext()), R.layout.fragment_enter_setup_code, container, false);

        // The presenter must exist before bindViews, which asks it for the code listener.
        setupListener = DeviceSetupPresenter.create(foundDevice(), new ListCallbacks() {
            @Override
            public void showError(String error) {
                ErrorDialog.showError(host.getHostActivity(), error);
            }

            @Override
            public void showProgress() {
                showProcessingDialog();
            }

            @Override
            public void hideProgress() {
                dismissDialog();
            }

            @Override
            public void onSetupComplete() {
                // Posted to the main thread so the fragment transaction runs there, whichever
                // thread reports completion.
                postOnMain(() -> openSetupFragment());
            }
        });

        binding.setCodeModel(this);
        bindViews();
    }

    private void bindViews() {
        GlideHelper.withFragment(host.getHostContext())
                .load(R.drawable.ic_code_sample)
                .into(binding.sampleImage);

        binding.codeLayout.setup("___-__-___", true, setupListener.createCodeListener());
        binding.codeLayout.activate();
    }

    private DeviceModel foundDevice() {
        return (getArguments() != null && getArguments().containsKey("Found_Device"))
                ? GsonHolder.getGson().fromJson(getArguments().getString("Found_Device"), DeviceModel.class)
                : null;
    }

    /**
     * Neither outside touches nor back dismiss it, so it stays until hideProgress.
     */
    private void showProcessingDialog() {
        MaterialDialog dialog = ProgressDialog.showProgress(host.getHostActivity(), R.string.processing);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void dismissDialog() {
        ProgressDialog.dismiss();
    }

    /**
     * Does nothing if the activity is finishing or there is no fragment manager. The host
     * fragment's own argument bundle is reused, so ModuleFragment gets Found_Device plus
     * SetupDevice, ConnectionManager's current device model as JSON; commitAllowingStateLoss lets
     * the replace run even after state was saved.
     */
    private void openSetupFragment() {
        if (!host.getHostActivity().isFinishing() && getFragmentManager() != null) {
            ModuleFragment moduleFragment = new ModuleFragment();
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("SetupDevice", ConnectionManager.getInstance().getDeviceModel().toJson());
            moduleFragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, moduleFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public void onBackClick(View view) {
        if (!host.getHostActivity().isFinishing()) {
            host.getHostActivity().onBackPressed();
        }
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

    Bundle getArguments() {
        return host.getFragment().getArguments();
    }

    FragmentManager getFragmentManager() {
        return host.getHostFragmentManager();
    }
}
