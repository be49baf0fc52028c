package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Tray preferences module (not served by Maven Central), written from the app's
 * calls and kept in Android SharedPreferences: a(key, default) reads, b(key, value) writes,
 * c() clears, a(migrations) imports values, and a(int) runs when the module is first created.
 * Values are kept as strings, as the module kept them.
 */
public abstract class b_2 {

    private static final String VERSION_KEY = "tray.module.version";
    private final Context context;
    private final SharedPreferences values;
    private final SharedPreferences meta;

    protected b_2(Context context, String module, int version, net.grandcentrix.tray.core.i.a_2 type) {
        this.context = context;
        values = context.getSharedPreferences("tray_" + type + "_" + module, Context.MODE_PRIVATE);
        meta = context.getSharedPreferences("tray_meta_" + type + "_" + module, Context.MODE_PRIVATE);
        // Only a stored version of 0 leads to a(int); any other stored version is simply
        // overwritten, whereas Tray calls its upgrade or downgrade hook when the version changes.
        if (meta.getInt(VERSION_KEY, 0) == 0) {
            a(version);
        }
        meta.edit().putInt(VERSION_KEY, version).apply();
    }

    /** Called once, when the module is created. */
    protected void a(int initialVersion) {
    }

    public Context a() {
        return context;
    }

    public void a(net.grandcentrix.tray.core.b_2[] migrations) {
        for (net.grandcentrix.tray.core.b_2 migration : migrations) {
            migration.a(this);
        }
    }

    public boolean contains(String key) {
        return values.contains(key);
    }

    public String a(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public int a(String key, int defaultValue) {
        String value = values.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long a(String key, long defaultValue) {
        String value = values.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public boolean a(String key, boolean defaultValue) {
        String value = values.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean b(String key, String value) {
        if (value == null) {
            return values.edit().remove(key).commit();
        }
        return values.edit().putString(key, value).commit();
    }

    public boolean b(String key, int value) {
        return b(key, String.valueOf(value));
    }

    public boolean b(String key, long value) {
        return b(key, String.valueOf(value));
    }

    public boolean b(String key, boolean value) {
        return b(key, String.valueOf(value));
    }

    public boolean c() {
        return values.edit().clear().commit();
    }
}
