/*
 * Subclasses b_2 and overrides its a(int) hook. After logging and the superclass step, the hook
 * passes to registerKey every name from PrefKeys.getAll(), then one settings key per lock code
 * found in the default SharedPreferences. Each registration hands a one-element array of e to a,
 * built from the context, the default preferences file name, and the key used for both names.
 */
package com.sysania.fridaylock.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.net.GsonHolder;
import com.sysania.fridaylock.utils.Logger;
import com.sysania.fridaylock.utils.PrefKeys;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.core.e;
import net.grandcentrix.tray.core.i;

public class TrayPrefsStore extends net.grandcentrix.tray.b_2 {

    /**
     * Passed as the constructor's second argument as well as used as the log tag.
     */
    private static final String TAG = "a";
    private static final String[] allKeys = PrefKeys.getAll();

    TrayPrefsStore(Context context) {
        super(context, TAG, 1, i.a_2.DEVICE);
    }

    @Override
    protected void a(int initialVersion) {
        Logger.logError(TAG, "onUpgrade initialVersion=" + initialVersion);
        super.a(initialVersion);
        registerKeys();
        registerLockKeys();
    }

    // Imports the per-lock settings keys of every lock stored in the default shared preferences.
    private void registerLockKeys() {
        ArrayList<String> codes = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a());
        String json = preferences.getString(PrefKeys.PLACES_LIST.toString(), "");
        if (!TextUtils.isEmpty(json))
            places = GsonHolder.getGson().fromJson(json, Place.getListTokenType());

        // Codes are not deduplicated, so a lock listed under two places registers the same key
        // twice. An empty stored places string registers none.
        for (Place place : places) {
            for (Lock lock : place.getLocks()) {
                codes.add(lock.getCode());
            }
        }

        for (String code : codes) {
            registerKey(PrefKeys.SETTINGS.toString() + code);
        }
    }

    private void registerKeys() {
        for (String key : allKeys) {
            registerKey(key);
        }
    }

    private void registerKey(String key) {
        // The package name plus "_preferences" is the file that
        // PreferenceManager.getDefaultSharedPreferences uses.
        a(
                new net.grandcentrix.tray.core.b_2[]{
                        new e(a(),
                                a().getPackageName() + "_preferences",
                                key,
                                key
                        )
                }
        );
    }
}
