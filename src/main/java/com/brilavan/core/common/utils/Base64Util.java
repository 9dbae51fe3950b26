package com.brilavan.core.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Output matches Base64.encode applied to the UTF-8 bytes.
 */
public final class Base64Util {

    /**
     * 字符串按 UTF-8 编码后做 Base64（不换行）
     */
    public static String encode(String str) {
        // 写全类名，避免和本包的 Base64 混淆
        return android.util.Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
