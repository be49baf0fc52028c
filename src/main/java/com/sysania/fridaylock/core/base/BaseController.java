/*
 * Gives controllers a lazily fetched settings storage and API client, plus a background handler
 * that is static and so shared by every subclass.
 */
package com.sysania.fridaylock.core.base;

import android.os.Handler;
import android.os.Looper;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.net.ApiClient;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.utils.AppUtils;

public abstract class BaseController {

    private static Handler backgroundHandler;
    private static Handler mainHandler;
    private SettingsStorage storage;
    private ApiClient api;

    static {
        // Both handlers are created once, when the class loads, so every controller posts to the
        // same background handler.
        backgroundHandler = AppUtils.createHandlerThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void postBackground(Runnable command) {
        backgroundHandler.post(command);
    }

    public SettingsStorage getStorage() {
        // The first call fetches App's session service and caches it per instance; later calls
        // reuse it.
        if (storage == null) {
            storage = App.getSessionService();
        }
        return storage;
    }

    protected ApiClient getApi() {
        if (api == null) {
            api = App.getApiClient();
        }
        return api;
    }
}
