package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tray's SharedPreferences import: moves one key of a SharedPreferences file into
 * the module (under trayKey) when the module does not hold it yet, then removes it from the file.
 */
public class e implements b_2 {

    private final SharedPreferences source;
    private final String sourceKey;
    private final String trayKey;

    public e(Context context, String sharedPreferencesName, String sourceKey, String trayKey) {
        this.source = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        this.sourceKey = sourceKey;
        this.trayKey = trayKey;
    }

    @Override
    public void a(net.grandcentrix.tray.b_2 target) {
        Object value = source.getAll().get(sourceKey);
        if (value == null) {
            return;
        }
        if (!target.contains(trayKey)) {
            target.b(trayKey, String.valueOf(value));
        }
        source.edit().remove(sourceKey).apply();
    }
}
