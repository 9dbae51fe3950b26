/*
 * Singleton whose getOther always returns an empty string, so callers get no device identifier
 * from it.
 */
package com.brilavan.core.kinetic.mdid;

/**
 * 移动安全联盟设备标识（oaid 等），本机取不到时为空
 */
public class MdidManager {

    private static MdidManager instance;

    public static MdidManager getInstance() {
        if (instance == null) {
            instance = new MdidManager();
        }
        return instance;
    }

    public String getOther() {
        return "";
    }
}
