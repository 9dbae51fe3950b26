/*
 * Handles the result of an express interstitial load. A load error or an empty list marks the
 * ADParam failed. Otherwise the first ad gets an interaction listener and starts rendering. Only a
 * render success stores the ad and its view in the controller's maps keyed by the param id, sets
 * its flag true and marks the load successful. Dismissal reports an open success, drops the stored
 * view and asks the controller to close the interstitial.
 */
package com.ad.headline;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

/**
 * 插屏加载：渲染成功后放进 controller，加载成功
 */
public class InterstitialLoadListener implements TTAdNative.NativeExpressAdListener {

    private final HeadlineAdController controller;
    private final ADParam param;

    public InterstitialLoadListener(HeadlineAdController controller, ADParam param) {
        this.controller = controller;
        this.param = param;
    }

    @Override
    public void onError(int code, String msg) {
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      Interstitial onError code = " + code + " msg = " + msg);
        param.setStatusLoadFail(String.valueOf(code), msg);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        if (list == null || list.size() == 0) {
            param.setStatusLoadFail("", "Data list is null");
            return;
        }
        // Only the first ad is used; any further ads in the list are ignored.
        final TTNativeExpressAd ad = list.get(0);
        param.onDataLoaded();
        // The flag is false while rendering and becomes true only in onRenderSuccess, so it tells
        // whether this id's ad has rendered.
        controller.flags.put(param.getId(), false);
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      Interstitial onAdDismiss");
                // openSuccess runs before the close call and reports at most once per load,
                // because only setStatusLoadSuccess clears its guard.
                param.openSuccess();
                controller.views.remove(param.getId());
                controller.closeInterstitial(param);
            }

            @Override
            public void onAdClicked(View view, int type) {
                param.onClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                param.onADShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure is reported as a load failure; the flag stays false and the
                // maps never receive this ad.
                param.setStatusLoadFail(String.valueOf(code), msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      Interstitial onRenderSuccess");
                controller.interstitialAds.put(param.getId(), ad);
                controller.views.put(param.getId(), view);
                controller.flags.put(param.getId(), true);
                param.setStatusLoadSuccess();
            }
        });
        // render is called after the listener is attached so that the render callbacks reach it.
        ad.render();
    }
}
