/*
 * Routes plaque and msg requests by ADParam type to the MVInterstitiaPictureAgent and
 * MVNativeAdvancedAgent singletons and ignores every other type. For msg ads, SDKManager is also
 * called on open and on close.
 */
package com.norneVio.adapter;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.norneVio.ADAgents.MVInterstitiaPictureAgent;
import com.norneVio.ADAgents.MVNativeAdvancedAgent;

/**
 * Mintegral（mobivista）广告入口：插屏图片和原生模板
 */
public class MobivistaAdapter {

    public static final String TAG = "MobivistaAdapter";

    public void load(ADParam adParam) {
        LogUtil.i(TAG, "load " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "plaque":
                MVInterstitiaPictureAgent.getInstance().loadInterstitial(adParam);
                break;
            case "msg":
                MVNativeAdvancedAgent.getInstance().loadMsg(adParam);
                break;
        }
    }

    public void open(ADParam adParam, ADContainer adContainer) {
        LogUtil.i(TAG, "open " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "plaque":
                MVInterstitiaPictureAgent.getInstance().openInterstitial(adParam);
                break;
            case "msg":
                // The agent opens first, then SDKManager.openNativeAd gets the same param and
                // container.
                MVNativeAdvancedAgent.getInstance().openMsg(adParam, adContainer);
                SDKManager.getInstance().openNativeAd(adParam, adContainer);
                break;
        }
    }

    public void close(ADParam adParam) {
        // Only msg has a close step. The agent closes first, then SDKManager.closeYuansAD is
        // called with the position name.
        if ("msg".equals(adParam.getType())) {
            MVNativeAdvancedAgent.getInstance().closeMsg(adParam);
            SDKManager.getInstance().closeYuansAD(adParam.getPositionName());
        }
    }
}
