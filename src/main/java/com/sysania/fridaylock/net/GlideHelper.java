package com.sysania.fridaylock.net;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static Glide with(Context context) {
        return Glide.get(context);
    }

    /**
     * Casts the result; this throws ClassCastException if Glide.with returns anything other than
     * GlideRequests.
     */
    public static GlideRequests withFragment(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
