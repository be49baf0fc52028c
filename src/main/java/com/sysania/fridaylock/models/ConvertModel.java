/*
 * Base for observable models that serialize themselves to JSON with the shared Gson instance.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;

import com.sysania.fridaylock.net.GsonHolder;

public abstract class ConvertModel extends BaseObservable {
    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }
}
