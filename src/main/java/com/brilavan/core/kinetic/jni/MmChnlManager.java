/*
 * Loads assets/MmChnlConfig.txt as Java Properties on the first lookup and answers every key from
 * that cached set, with an empty string for absent keys. The first call needs CoreManager's
 * context to be set.
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置文件 assets/MmChnlConfig.txt（appid、prjid、channel、闪屏...）
 */
public class MmChnlManager {

    private static final String TAG = "MmChnlManager";
    private static Properties config;

    public static synchronized String getValueForKey(String key) {
        if (config == null) {
            config = new Properties();
            // On failure, whatever was loaded stays cached and the file is not read again, so
            // missing keys keep returning empty.
            try {
                InputStream in = CoreManager.getInstance().getContext().getAssets().open("MmChnlConfig.txt");
                config.load(in);
                in.close();
            } catch (Exception e) {
                LogUtil.e(TAG, "read MmChnlConfig.txt failed: " + e);
            }
        }
        return config.getProperty(key, "");
    }
}
