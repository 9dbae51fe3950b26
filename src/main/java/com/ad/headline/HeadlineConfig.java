/*
 * Holds one lazily created shared configuration whose getter returns the download type, which
 * starts at 1 and is never changed here.
 */
package com.ad.headline;

public class HeadlineConfig {

    private static HeadlineConfig instance;
    // 下载类广告：1 下载前弹窗确认
    private int downloadType = 1;

    public static HeadlineConfig getInstance() {
        if (instance == null) {
            instance = new HeadlineConfig();
        }
        return instance;
    }

    public int getDownloadType() {
        return downloadType;
    }
}
