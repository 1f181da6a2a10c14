/*
 * Reads and writes string, long and int values in one private preferences file through a single
 * shared instance. Each call fetches the file from the SDK's global context, so that context must
 * be set before any call. Writes use apply, which stores them asynchronously.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrimex.config.GarriMexContext;

/**
 * The SDK's own SharedPreferences file.
 */
public class SpUtil {

    private static final String SP_NAME = "garrimex_sp";
    private static final SpUtil sInstance = new SpUtil();

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return sInstance;
    }

    private SharedPreferences sp() {
        return GarriMexContext.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as "" rather than null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * This class reads back only strings and longs; it has no getter for an int stored this way.
     */
    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
