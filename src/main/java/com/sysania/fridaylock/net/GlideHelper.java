package com.sysania.fridaylock.net;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.e_2;

public final class GlideHelper {
    public static e_2 with(Context context) {
        return e_2.a(context);
    }

    /**
     * Casts the result; this throws ClassCastException if e_2.b returns anything other than
     * GlideRequests.
     */
    public static GlideRequests withFragment(Context context) {
        return (GlideRequests) e_2.b(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) e_2.a(activity);
    }
}
