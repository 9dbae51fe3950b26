/*
 * Static getters for device and app parameters. Package name, version and Android ID come from the
 * system through CoreManager's context, so CoreManager.init must have run first. The uuid is
 * generated once and kept in MMKV. The other ids are read by key from MmChnlManager's asset
 * config. oaid, imei, imsi and dnid always return an empty string.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.provider.Settings;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.util.UUID;

/**
 * 设备与应用参数：Android 给的取自系统，其余取自应用配置文件；取不到的（imei、imsi、oaid）为空
 */
public class Utils {

    private static Context context() {
        return CoreManager.getInstance().getContext();
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_app_ver() {
        // Any failure, a missing package included, yields an empty string instead of an exception.
        try {
            return context().getPackageManager().getPackageInfo(get_package_name(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes an empty string, so callers never get null
        // here.
        return id == null ? "" : id;
    }

    public static String get_uuid() {
        String uuid = MMKVUtils.getString("uuid", "");
        // An empty stored value means no uuid was made yet. The new random UUID is saved at once,
        // so every later call returns the same value.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            MMKVUtils.putString("uuid", uuid);
        }
        return uuid;
    }

    public static String get_oaid() {
        return "";
    }

    public static String get_imei() {
        return "";
    }

    public static String get_imsi() {
        return "";
    }

    public static String get_dnid() {
        return "";
    }

    public static String get_lsn() {
        return MmChnlManager.getValueForKey("lsn");
    }

    public static String get_c_lsn() {
        return get_lsn();
    }

    public static String get_appid() {
        return MmChnlManager.getValueForKey("appid");
    }

    public static String get_prjid() {
        return MmChnlManager.getValueForKey("prjid");
    }

    public static String get_mmid() {
        return MmChnlManager.getValueForKey("mmid");
    }

    public static String getChannel() {
        return MmChnlManager.getValueForKey("channel");
    }

    public static String getSubChannel() {
        return MmChnlManager.getValueForKey("sub_channel");
    }

    public static String getNormalBuyID() {
        return MmChnlManager.getValueForKey("buy_id");
    }

    public static String getNormalBuyAct() {
        return MmChnlManager.getValueForKey("buy_act");
    }
}
