/*
 * Base for conversion callbacks whose errors are only logged under the tag "NetCallback";
 * subclasses supply the success handling.
 */
package com.sysania.fridaylock.core.base;

import com.sysania.fridaylock.core.callbacks.ConvertCallback;
import com.sysania.fridaylock.models.ConvertModel;
import com.sysania.fridaylock.utils.Logger;

public abstract class LoggingCallback<T extends ConvertModel> implements ConvertCallback<T> {
    @Override
    public void onError(String message) {
        Logger.logError("NetCallback", message);
    }
}
