/*
 * Asks the user to confirm logging out. Once the user confirms and a network is available, it
 * tells the server, drops the push registration and restarts at the welcome screen. The dialogs
 * and the logout work are all posted to one shared handler. Users who are unverified or have no
 * profile see different wording and must confirm twice.
 */
package com.sysania.fridaylock.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.gcm.RegistrationManager;
import com.sysania.fridaylock.models.LogoutModel;
import com.sysania.fridaylock.models.Profile;
import com.sysania.fridaylock.views.activities.WelcomeActivity;
import com.sysania.fridaylock.views.widgets.MessageDialog;

public class LogoutHelper {
	/**
	 * Every method here shares this handler, so dialog display and the logout steps run in the
	 * order they were posted.
	 */
	private static Handler handler = AppUtils.createHandlerThread();

	public static void confirmLogout(final Activity activity){

		handler.post(()-> {
				Profile profile = App.getSessionService().getProfile();
				// A null profile counts as unverified, so it gets the exit-app wording and the
				// second confirmation dialog.
				final boolean verifiedUser = profile != null && profile.getVerified();
				final int title = R.string.confirm_logout_title;
				final int text = verifiedUser ? R.string.confirm_logout_text : R.string.confirm_exit_app_text;
				final int confirmRes = R.string.confirm;

				MaterialDialog.SingleButtonCallback firstDialogListener = (dialog, which) -> {
					if (verifiedUser) {
						performLogout(activity);
					} else {
						// unverified users get a second confirmation before leaving
						handler.post(() -> MessageDialog.showMessage(activity, 0, R.string.exit_app_alert, R.string.confirm, (secondDialog, secondWhich) -> {
								performLogout(activity);
						}));
					}
				};

				MessageDialog.showMessage(activity, title, text, confirmRes, firstDialogListener);
			}
		);
	}

	private static void performLogout(final Activity activity){
		// With no network the method returns without logging out or leaving the current screen.
		if(AppUtils.checkNetworkAvailable()) {
			handler.post(() -> {
				// The model reads the current registration id before unregister runs two lines
				// below.
				final LogoutModel logoutModel = new LogoutModel(App.getSessionService().getHeaderToken(), AppUtils.getAndroidId(), App.getSessionService().getGcmRegistrationId());
				App.getCoreService().logout(logoutModel);
				RegistrationManager.getInstance().unregister();
				goToWelcome(activity);
			});
		}
	}

	private static void goToWelcome(final Activity activity){
		final Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.addFlags(AppUtils.getDefaultScanFlags());
		activity.startActivity(intent);
		// Finishing the current activity means Back from the welcome screen does not return to it.
		activity.finish();
	}
}
