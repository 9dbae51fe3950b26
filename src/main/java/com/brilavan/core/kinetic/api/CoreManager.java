/*
 * Holds the process-wide context passed to init, records the first-launch time once in MMKV, and
 * gives online config read from the MMConfig SharedPreferences file. Until init runs, context is
 * null, so isInited is false and getMMConfig returns null.
 */
package com.brilavan.core.kinetic.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;

/**
 * SDK 核心：启动时记下 Activity，提供在线配置
 */
public class CoreManager {

    private static final String TAG = "CoreManager";
    private static CoreManager instance;
    private Context context;

    public static CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // 首次启动时间，用于判断新用户
        if (MMKVUtils.getLong("sdk_kafka_launch_time", 0) == 0) {
            MMKVUtils.putLong("sdk_kafka_launch_time", System.currentTimeMillis());
        }
        LogUtil.i(TAG, "init " + context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isInited() {
        return context != null;
    }

    /**
     * 在线配置（下载后保存在 SharedPreferences），还没有时为 null
     */
    public MMConfig getMMConfig() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(MMConfig.PREFS_NAME, 0);
        // An empty prefs file counts as no config yet, so callers get null rather than an MMConfig
        // whose every lookup returns its default.
        return prefs.getAll().isEmpty() ? null : new MMConfig(prefs);
    }

    /**
     * A read-only view over the prefs file; the package-private constructor means only getMMConfig
     * creates one.
     */
    public static class MMConfig {
        public static final String PREFS_NAME = "MMConfig";
        private final SharedPreferences prefs;

        MMConfig(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getValue(String key, String defValue) {
            return prefs.getString(key, defValue);
        }
    }
}
