/*
 * Starts location-based tracking through GeoManager once the location permission and location
 * settings are settled, and turns each outcome of GeoProvider.startWithPermission into feedback
 * for the user. The static launching flag makes launch do nothing while an earlier request is
 * still unanswered, and each of the four adapter callbacks clears it. Only onStart reaches
 * GeoPermissionCallback.onGranted. The three failure paths instead end by calling the optional
 * LaunchCallback.
 */
package com.sysania.fridaylock.geo;

import android.content.Context;
import android.content.Intent;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.views.widgets.ErrorDialog;

public class GeoLauncher {
    /**
     * Shared by all callers. It is set before the request and cleared in every adapter callback,
     * so a second launch made while a request is pending is dropped.
     */
    private static boolean launching;

    public interface GeoPermissionCallback {

        void onGranted();

    }

    public static void launch(final Context context, final GeoPermissionCallback callback) {
        launch(context, callback, null);
    }


    public static void launch(final Context context, final GeoPermissionCallback callback, final LaunchCallback launchCallback) {
        if (!launching) {
            launching = true;
            GeoManager.getInstance().startWithPermission(context, new GeoListenerAdapter() {
                @Override
                public void onStart() {
                    // onStart fires when location is already on or the settings request succeeded;
                    // LaunchCallback is not notified on this path.
                    launching = false;
                    callback.onGranted();
                }

                @Override
                public void onStop() {
                    // Reached when the settings request could not connect, so a generic
                    // unavailable error is shown.
                    launching = false;
                    ErrorDialog.showError(context, R.string.service_unavailable);
                    notifyLaunchCallback();
                }

                private void notifyLaunchCallback() {
                    if (launchCallback != null) {
                        launchCallback.onComplete();
                    }
                }

                @Override
                public void onPause() {
                    // Location stayed off or the settings change was rejected; no dialog is shown,
                    // only the completion callback runs.
                    launching = false;
                    notifyLaunchCallback();
                }

                @Override
                public void onResume() {
                    // GeoProvider routes a denied permission or a null context here, hence the
                    // permission explanation dialog.
                    launching = false;
                    ErrorDialog.showError(context, R.string.location_permission, R.string.location_explanation, null, null);
                    notifyLaunchCallback();
                }
            });
        }

    }

    // only results for the provider's own request code are forwarded
    public static void onPermissionResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 28690) {
            GeoManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface LaunchCallback {

        void onComplete();
    }
}
