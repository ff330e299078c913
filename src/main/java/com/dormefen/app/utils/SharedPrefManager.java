/*
 * A lazily created singleton over one private preferences file named "dormefen". Typed get/set
 * pairs for strings, longs and booleans read with a caller-given default. Setters commit with
 * apply, so the write reaches disk in the background while reads see the new value at once.
 */
package com.dormefen.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, one preferences file for the whole app.
 */
public class SharedPrefManager {
    private static SharedPrefManager instance;
    private final SharedPreferences sp;

    private SharedPrefManager(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences("dormefen", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so concurrent first calls still build one instance; only the first caller's
     * context is used.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager(context);
        }
        return instance;
    }

    public String getSharedValueByString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setSharedValueByString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getSharedValueByLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setSharedValueByLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getSharedValueByBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setSharedValueByBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
