/*
 * Starts the ad SDK through TTAdSdk.init, using the Application held by SDKManager, and skips
 * repeat calls for the appId already initialized.
 */
package com.ad.headline;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;

public class HeadlineManager {

    private static HeadlineManager instance;
    private String initedAppId;

    public static HeadlineManager getInstance() {
        if (instance == null) {
            instance = new HeadlineManager();
        }
        return instance;
    }

    /**
     * 初始化穿山甲 SDK，同一个 appId 只初始化一次
     */
    public void initSdk(String appId) {
        // appId must be non-null because equals is called on it; a different appId runs init again
        // and replaces the remembered one.
        if (appId.equals(initedAppId)) {
            return;
        }
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineManager initSdk appId = " + appId);
        // SDKManager's application is set only by setCurrentActivity, so that call has to come
        // before this one.
        TTAdSdk.init(SDKManager.getInstance().getApplication(), appId);
        // Recorded only after init returns, so if init throws, the next call tries again.
        initedAppId = appId;
    }
}
