package com.sysania.fridaylock.presenters;

import android.content.Intent;
import android.databinding.DataBindingUtil;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WelcomeBinding;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.utils.TimeOptions;
import com.sysania.fridaylock.views.activities.LockListActivity;
import com.sysania.fridaylock.views.activities.WelcomeActivity;

/**
 * Screen shown at launch. It shows the logo, then after about two seconds opens the lock list or
 * the welcome screen and finishes itself.
 */
public class SplashPresenter extends MainThreadHelper {

    private final ScreenHost view;

    public SplashPresenter(ScreenHost view) {
        this.view = view;
        WelcomeBinding binding = DataBindingUtil.setContentView(view.getActivity2(), R.layout.activity_splash);
        GlideHelper.withFragment(view.getContext2()).b(R.drawable.ic_logo).a(binding.logo);
        // navigateNext only schedules a delayed task, so the TimeOptions and service setup below
        // starts without waiting out the two-second delay.
        runInBackground(() -> {
            navigateNext();
            TimeOptions.init();
            App.initServices();
        });
    }

    // Opens the lock list or the welcome screen after a short delay
    private void navigateNext() {
        runInBackgroundDelayed(() -> {
            Intent intent;
            if (App.getSessionService().isLoggedIn()) {
                intent = LockListActivity.createIntent(view.getContext2(), false);
            } else {
                intent = new Intent(view.getContext2(), WelcomeActivity.class);
            }
            // The session check runs in a background task, so starting the next screen and
            // finishing this one are posted back to the main thread.
            post2(() -> {
                view.getActivity2().startActivity(intent);
                view.getActivity2().finish();
            });
        }, 2000);
    }
}
