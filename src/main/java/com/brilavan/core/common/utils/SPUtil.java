/*
 * Reads and writes ints in a named SharedPreferences file in private mode, using CoreManager's
 * context. setInt uses apply, so the disk write happens in the background.
 */
package com.brilavan.core.common.utils;

import com.brilavan.core.kinetic.api.CoreManager;

public class SPUtil {

    public static int getInt(String file, String key, int defValue) {
        return CoreManager.getInstance().getContext().getSharedPreferences(file, 0).getInt(key, defValue);
    }

    public static void setInt(String file, String key, int value) {
        CoreManager.getInstance().getContext().getSharedPreferences(file, 0).edit().putInt(key, value).apply();
    }
}
