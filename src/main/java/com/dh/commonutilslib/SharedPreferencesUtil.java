/*
 * Process-wide wrapper over one SharedPreferences file, with typed getters and setters and fixed
 * defaults.
 */
package com.dh.commonutilslib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局 SharedPreferences，须先 init
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences mSp;

    private SharedPreferencesUtil(SharedPreferences sp) {
        mSp = sp;
    }

    public static void init(Context context, String name, int mode) {
        // Each call replaces the instance, so the most recent file name wins.
        instance = new SharedPreferencesUtil(context.getSharedPreferences(name, mode));
    }

    public static SharedPreferencesUtil getInstance() {
        // Returns null until init has run, and HttpUtil's interceptor calls this on every request.
        return instance;
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk asynchronously, so a read right after
        // sees the new value.
        mSp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives "". getLong gives 0 and getBoolean gives false.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
