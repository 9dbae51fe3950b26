/*
 * Loads and shows full-screen video ads from the TTAdSdk, keeping each loaded ad in adCache under
 * its ADParam id. loadVideo refreshes the display size, builds an AdSlot for the current
 * orientation and caches the ad when it arrives. showVideo looks the ad up, attaches listeners
 * that forward show, click and close to the ADParam, and plays it in the container's activity.
 * Closing the ad or calling removeCache drops the entry, so a closed ad has to be loaded again
 * before that id can be shown.
 */
package com.ad.headline;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;

public class PlaqueVideoAd {

    /**
     * Loaded ads keyed by ADParam id. Written in onFullScreenVideoAdLoad and removed on close or
     * by removeCache.
     */
    private SparseArray<TTFullScreenVideoAd> adCache = new SparseArray<>();

    private int screenWidth;

    private int screenHeight;

    /**
     * Reads the display size from the application, and loadVideo passes it as the accepted image
     * size.
     */
    public void updateDisplaySize(Activity activity) {
        Size displaySize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        this.screenWidth = displaySize.getWidth();
        this.screenHeight = displaySize.getHeight();
    }

    public void removeCache(final ADParam param) {
        adCache.remove(param.getId());
    }

    /**
     * Fails the ADParam when nothing is cached for its id, or when there is no container or
     * activity to play in.
     */
    public void showVideo(final ADParam adParam,final ADContainer adContainer) {
        TTFullScreenVideoAd ad = adCache.get(adParam.getId());
        if (ad != null) {
            if (adContainer != null && adContainer.getActivity() != null) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    // Closing counts as a successful open. The cache entry is removed before the
                    // ADParam is marked closed.
                    public void onAdClose() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onAdClose");
                        adParam.openSuccess();
                        adCache.remove(adParam.getId());
                        adParam.setStatusClosed();
                    }

                    public void onAdShow() {
                     adParam.onADShow();
                    }

                    public void onAdVideoBarClick() {
                        // Shows a short "starting download" toast and then reports the click.
                        Toast.makeText(SDKManager.getInstance().getApplication(), "开始下载...", Toast.LENGTH_SHORT).show();
                        adParam.onClicked();
                    }

                    public void onVideoComplete() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onVideoComplete");
                    }

                    public void onSkippedVideo() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onSkippedVideo");
                    }


                });
                ad.showFullScreenVideoAd(adContainer.getActivity());
            } else {
                LogUtil.d(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  adContainer is null or activity is null");
                adParam.openFail("", "adContainer is null or activity is null");
            }
        } else {
            LogUtil.d(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  openPlaqueVideo : TTFullScreenVideoAd == null  请先加载广告");
            adParam.openFail("", "TTFullScreenVideoAd is null");
        }

    }

    public void loadVideo(final ADParam adParam) {
        updateDisplaySize(SDKManager.getInstance().getCurrentActivity());
        LogUtil.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  NativeInterstitial    adParam.getId:" + adParam.getId());
        // A portrait configuration requests a vertical video. Any other configuration requests a
        // horizontal one.
        int orientation = SDKManager.getInstance().getApplication().getResources().getConfiguration().orientation;
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adParam.getCode()).setSupportDeepLink(true).setAdCount(2).setImageAcceptedSize(this.screenWidth, this.screenHeight).setExpressViewAcceptedSize(500.0F, 500.0F).setUserID("user123").setMediaExtra("media_extra").setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? TTAdConstant.VERTICAL : TTAdConstant.HORIZONTAL).build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            public void onError(int code, String msg) {
                LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  errorCode" + code + "loadVideo : onError" + msg);
                adParam.setStatusLoadFail(String.valueOf(code), msg);
            }

            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Copies the ad's request_id into the ADParam's extra info when it is present and
                // non-empty.
                if (ad != null && ad.getMediaExtraInfo() != null && !TextUtils.isEmpty((String) ad.getMediaExtraInfo().get("request_id"))) {
                    adParam.setExtraInfo("request_id", (String) ad.getMediaExtraInfo().get("request_id"));
                }
                // At this point the data is only reported as loaded. The success status is set
                // only once the video is cached.
                adParam.onDataLoaded();
                LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  loadInterstitial : onIsReady");
                adCache.put(adParam.getId(), ad);
            }

            // This no-argument overload does nothing, so only the overload that receives the ad
            // sets the load success status.
            public void onFullScreenVideoCached() {
            }

            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                LogUtil.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  loadInterstitial : onFullScreenVideoCached 有参数");
                adParam.setStatusLoadSuccess();
            }


        });
    }
}
