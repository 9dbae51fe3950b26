/*
 * Logs the parameter map under the AutoTestFileUtils tag, rendered with String.valueOf so a null
 * map prints as null.
 */
package com.brilavan.core.kinetic.autotest;

import com.brilavan.core.common.utils.LogUtil;

import java.util.Map;

/**
 * 自动化测试日志
 */
public class AutoTestFileUtils {

    public static void writeLog(Map<String, String> params) {
        LogUtil.i("AutoTestFileUtils", String.valueOf(params));
    }
}
