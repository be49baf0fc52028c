/*
 * Shows the logo on the splash screen and, after a 2000 ms pause, opens PIN entry, the lock list
 * or the welcome screen depending on the stored session. The constructor posts one block that
 * schedules this navigation and then initialises time options and app services, so both start
 * while the delay is pending.
 */
package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WelcomeBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.activities.EnterPinCodeActivity;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

public class SplashPresenter extends MainThreadHelper {

    private final ScreenHost view;

    public SplashPresenter(ScreenHost view) {
        this.view = view;
        WelcomeBinding binding = DataBindingUtil.setContentView(view.getHostActivity(), R.layout.activity_splash);
        GlideHelper.withFragment(view.getHostContext()).load(R.drawable.ic_logo).into(binding.logo);
        // navigateNext only schedules its work, so the init calls that follow do not wait out the
        // 2000 ms delay.
        post(() -> {
            navigateNext();
            TimeOptions.init();
            App.initServices();
        });
    }

    // Opens the lock list or the welcome screen after a short delay
    private void navigateNext() {
        postDelayed(() -> {
            Intent intent;
            if (!TextUtils.isEmpty(App.getSessionService().getPinCode())) {
                // A stored app PIN is asked first; its ENTER flow then opens the same two screens.
                intent = new Intent(view.getHostContext(), EnterPinCodeActivity.class)
                        .putExtra("ENTER_PIN_CODE_FLOW_TYPE", EnterPinCodeActivity.EnterPinCodeFlowType.ENTER.name());
            } else if (App.getSessionService().isLoggedIn()) {
                intent = LockListActivity.createIntent(view.getHostContext(), false);
            } else {
                intent = new Intent(view.getHostContext(), WelcomeActivity.class);
            }
            // The next activity is started and the splash finished in one main-thread step, so
            // Back does not return to the splash.
            postOnMain(() -> {
                view.getHostActivity().startActivity(intent);
                view.getHostActivity().finish();
            });
        }, 2000);
    }
}
