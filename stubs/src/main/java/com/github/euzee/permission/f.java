package com.github.euzee.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the euzee permission utility (not served by Maven Central), written from the app's
 * calls: a(context, cb) asks for contacts, a(context, cb, permissions) for the given group,
 * b(context, cb) for storage, c(context, cb) for location. When everything is granted the callback
 * hears a() at once; otherwise the permissions are requested (an Activity context is needed for
 * that) and the callback hears a() or b() from the check made right after the request. The answer
 * a user gives later in the system dialog reaches the activity's onRequestPermissionsResult, not
 * this callback.
 */
public class f {

    private static final int REQUEST_CODE = 4242;

    public static void a(Context context, i callback) {
        a(context, callback, new String[]{Manifest.permission.READ_CONTACTS});
    }

    public static void a(Context context, i callback, String[] permissions) {
        if (isGranted(context, permissions)) {
            callback.a();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        }
        if (isGranted(context, permissions)) {
            callback.a();
        } else {
            callback.b();
        }
    }

    public static void b(Context context, i callback) {
        a(context, callback, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static void c(Context context, i callback) {
        a(context, callback, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
