/*
 * Routes load, open and close requests by ADParam type to a HeadlineAdController, a PlaqueVideoAd
 * or the HeadlineSplashAd singleton. Types outside the listed cases are ignored in every method.
 * Each adapter instance owns its own controller and PlaqueVideoAd, so loading and opening one ad
 * must go through the same adapter to reach the same objects.
 */
package com.norneVio.adapter;

import com.ad.headline.HeadlineAdController;
import com.ad.headline.HeadlineSplashAd;
import com.ad.headline.PlaqueVideoAd;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 穿山甲（头条）广告入口：按类型分给各个广告类
 */
public class HeadlineAdapter {

    public static final String TAG = "HeadlineAdapter";

    private final HeadlineAdController controller = new HeadlineAdController();
    private final PlaqueVideoAd plaqueVideoAd = new PlaqueVideoAd();

    public void load(ADParam adParam) {
        LogUtil.i(TAG, "load " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "banner":
                // Banners have no load step of their own; load only calls markLoaded on the
                // controller.
                controller.markLoaded(adParam);
                break;
            case "plaque":
                controller.loadInterstitial(adParam);
                break;
            case "msg":
                controller.loadMsg(adParam);
                break;
            case "splash":
                controller.loadSplash(adParam);
                break;
            case "video":
                controller.loadRewardVideo(adParam);
                break;
            case "plaqueVideo":
                // plaqueVideo goes to this adapter's own PlaqueVideoAd, not to the shared
                // controller.
                plaqueVideoAd.loadVideo(adParam);
                break;
            case "natSplash":
                HeadlineSplashAd.getInstance().loadSplash(adParam);
                break;
        }
    }

    public void open(ADParam adParam, ADContainer adContainer) {
        LogUtil.i(TAG, "open " + adParam.getType() + " " + adParam.getCode());
        switch (adParam.getType()) {
            case "banner":
                controller.openBanner(adParam, adContainer);
                break;
            case "plaque":
                controller.openInterstitial(adParam, adContainer);
                break;
            case "msg":
                controller.openMsg(adParam, adContainer);
                break;
            case "splash":
                controller.openSplash(adParam, adContainer);
                break;
            case "video":
                controller.openVideo(adParam, adContainer);
                break;
            case "plaqueVideo":
                plaqueVideoAd.showVideo(adParam, adContainer);
                break;
            case "natSplash":
                // natSplash opens through the HeadlineSplashAd singleton, the same one
                // LifecycleManager uses for a headlineNative launch splash.
                HeadlineSplashAd.getInstance().openSplash(adParam, adContainer);
                break;
        }
    }

    public void close(ADParam adParam) {
        // natSplash has no case here, so closing one does nothing in this adapter. plaqueVideo is
        // closed by removing its cache entry.
        switch (adParam.getType()) {
            case "banner":
                controller.closeBanner(adParam);
                break;
            case "plaque":
                controller.closeInterstitial(adParam);
                break;
            case "msg":
                controller.closeMsg(adParam);
                break;
            case "splash":
                controller.closeSplash(adParam);
                break;
            case "video":
                controller.closeVideo(adParam);
                break;
            case "plaqueVideo":
                plaqueVideoAd.removeCache(adParam);
                break;
        }
    }
}
