/*
 * Routes splash requests to the SigmobSplashAgent singleton, and msg and natSplash requests to
 * this adapter's own SigmobMsgAgent, with SDKManager opening and closing the native ones. Every
 * other type is ignored.
 */
package com.norneVio.adapter;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.norneVio.ADAgents.SigmobMsgAgent;
import com.norneVio.ADAgents.SigmobSplashAgent;

/**
 * Sigmob 广告入口：开屏、原生信息流和原生开屏
 */
public class SigmobAdapter {

    public static final String TAG = "SigmobAdapter";

    private final SigmobMsgAgent msgAgent = new SigmobMsgAgent();

    public void load(ADParam adParam) {
        LogUtil.i(TAG, "load " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "splash":
                SigmobSplashAgent.getInstance().loadSplash(adParam);
                break;
            // msg and natSplash share one load path through msgAgent.
            case "msg":
            case "natSplash":
                msgAgent.loadMsg(adParam);
                break;
        }
    }

    public void open(ADParam adParam, ADContainer adContainer) {
        LogUtil.i(TAG, "open " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "splash":
                SigmobSplashAgent.getInstance().openSplash(adParam, adContainer);
                break;
            case "msg":
            // Unlike load and close, opening a native type does not touch msgAgent; SDKManager
            // alone opens it in the container.
            case "natSplash":
                SDKManager.getInstance().openNativeAd(adParam, adContainer);
                break;
        }
    }

    public void close(ADParam adParam) {
        // splash has no close step in this adapter.
        if ("msg".equals(adParam.getType()) || "natSplash".equals(adParam.getType())) {
            msgAgent.closeMsg(adParam);
            SDKManager.getInstance().closeYuansAD(adParam.getPositionName());
        }
    }
}
