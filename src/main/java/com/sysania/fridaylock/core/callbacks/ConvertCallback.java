/*
 * Delivers either a model of a ConvertModel subtype or an error string.
 */
package com.sysania.fridaylock.core.callbacks;

import com.sysania.fridaylock.models.ConvertModel;

public interface ConvertCallback<T extends ConvertModel> {

    void onResponse(T model);

    void onError(String error);
}
