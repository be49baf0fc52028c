/*
 * Own-profile screen driven by ProfilePresenter. start opens it with optional launch options, and
 * onPostResume tells the presenter it has resumed. Back first asks the presenter to leave edit
 * mode, and the presenter's receiver is released on destroy.
 */
package com.sysania.fridaylock.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysania.fridaylock.presenters.ProfilePresenter;

public class ProfileActivity extends BaseActivity {

	private ProfilePresenter presenter;

	public static void start(Context context) {
		// Delegates with null options, which takes the plain startActivity path.
		start(context, null);
	}

	public static void start(Context context, Bundle options) {
		Intent starter = new Intent(context, ProfileActivity.class);

		if (options != null) {
			context.startActivity(starter, options);
		} else {
			context.startActivity(starter);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter = new ProfilePresenter(this);
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			// Releases the receiver before super.onDestroy.
			presenter.releaseReceiver();
		}
		super.onDestroy();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (presenter != null) {
			// Called after onPostResume's super call, once the resume has fully completed.
			presenter.onResumed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only when there is no presenter or tryExitEditMode returns false.
		// A true result consumes the press.
		if (presenter == null || !presenter.tryExitEditMode()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (presenter != null) {
			presenter.onActivityResult(requestCode, resultCode, data);
		}
	}

}
