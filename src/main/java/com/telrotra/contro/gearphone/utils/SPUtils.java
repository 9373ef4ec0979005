/*
 * Wraps one private SharedPreferences file, share_data, with untyped put and get. put picks the
 * editor method from the value's runtime type and writes with apply. get picks the getter from the
 * default's type, so the caller must pass a default of the same type the key was stored with.
 */
package com.telrotra.contro.gearphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrotra.contro.gearphone.base.BaseApplication;

/**
 * The app's saved values. The type of the default (get) or of the value (put) picks how it is
 * stored.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything else, Double and String included, is stored as its toString text.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, yet a get right after already sees the new value
        // in memory.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any default that is not an Integer, Boolean, Float or Long is read as a string, so a
        // null default returns null when the key is absent.
        return sp.getString(key, (String) defaultValue);
    }
}
