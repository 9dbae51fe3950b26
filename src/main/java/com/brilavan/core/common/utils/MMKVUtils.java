/*
 * Reads and writes long and string values in a SharedPreferences file named mmkv, which is fetched
 * from CoreManager's context on every call.
 */
package com.brilavan.core.common.utils;

import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * SDK 的本地键值存储
 */
public class MMKVUtils {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return CoreManager.getInstance().getContext().getSharedPreferences("mmkv", 0);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply writes to disk in the background, and a read immediately afterwards already sees
        // the new value in memory.
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
