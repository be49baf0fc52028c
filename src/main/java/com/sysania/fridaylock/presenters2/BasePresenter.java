/*
 * Gives every presenter below one shared Handler to post work to, plus lazily cached access to the
 * settings store, API client and request sender, all obtained from App. It also has helpers that
 * resolve resource ids through the App instance. Subclasses queue their request building and
 * device work with post or postDelayed, so those runnables run in the order they were queued on
 * that one Handler.
 */
package com.sysania.fridaylock.presenters2;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ServerApi;
import com.sysania.fridaylock.net.ApiClient;
import com.sysania.fridaylock.store.SettingsStorage;
import com.sysania.fridaylock.utils.AppUtils;

public class BasePresenter extends BaseObservable {

    /**
     * Static, so every instance of every subclass queues onto this same Handler; it is set once,
     * when the class is first loaded.
     */
    private static Handler handler;

    static {
        handler = AppUtils.createHandlerThread();
    }

    private SettingsStorage store;
    private ApiClient apiClient;
    private ServerApi requestSender;

    /**
     * A resource id of 0 returns null without touching the resources.
     */
    public static Drawable getDrawable(int drawableRes) {
        return drawableRes != 0 ? App.getInstance().getResources().getDrawable(drawableRes) : null;
    }

    /**
     * An id of 0 returns 0 with no lookup.
     */
    public static int getColor(int colorRes) {
        return colorRes != 0 ? App.getInstance().getResources().getColor(colorRes) : 0;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * Fetched from App on the first call and then cached per presenter; the other two getters
     * below work the same way.
     */
    public SettingsStorage getSettingsStore() {
        if (store == null) {
            store = App.getSessionService();
        }
        return store;
    }

    public ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = App.getApiClient();
        }
        return apiClient;
    }

    public ServerApi getRequestSender() {
        if (requestSender == null) {
            requestSender = App.getCoreService();
        }
        return requestSender;
    }

    public String getStringRes(int res) {
        return App.getInstance().getString(res);
    }

    public String getFormattedString(int res, Object... arguments) {
        return App.getInstance().getString(res, arguments);
    }

}
