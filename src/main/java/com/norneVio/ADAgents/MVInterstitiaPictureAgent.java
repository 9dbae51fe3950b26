/*
 * Loads and shows interstitial ads through MBInterstitialHandler, keyed by the ADParam id.
 * loadInterstitial builds a fresh handler for each request and preloads it. On load success the
 * handler is stored in plaqueViewMap. openInterstitial takes that handler out of the map and shows
 * it, so each loaded handler is shown once and the id must be loaded again before its next show.
 * Click, show and close callbacks report to plaqueOpenParam, the param of the latest
 * openInterstitial call. openPlaqueArray records whether that id reached show success, and
 * openSuccess is reported on close only if it did.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;

import java.util.HashMap;

public class MVInterstitiaPictureAgent
{
    /**
     * Single shared instance; every constructor call overwrites it, and getInstance creates one
     * lazily when none exists.
     */
    private static MVInterstitiaPictureAgent mvInterstitiaPictureAgent;

    public MVInterstitiaPictureAgent()
    {
        mvInterstitiaPictureAgent = this;
    }

    public static MVInterstitiaPictureAgent getInstance()
    {
        if (mvInterstitiaPictureAgent == null) {
            new MVInterstitiaPictureAgent();
        }
        return mvInterstitiaPictureAgent;
    }

    // mobivista跑插屏图模版
    private MBInterstitialHandler mbInterstitialHandler;
    /**
     * Param of the most recent openInterstitial; the show, click and close callbacks of every
     * handler report to it rather than to the param they were loaded with.
     */
    private ADParam plaqueOpenParam;
    /**
     * Handlers that finished preloading, keyed by ADParam id; a later successful load for the same
     * id replaces the entry.
     */
    private SparseArray<MBInterstitialHandler> plaqueViewMap = new SparseArray<>();
    /**
     * Per id: false once an open is requested, true after show success; the close callback reads
     * it and then drops the entry.
     */
    private SparseArray<Boolean> openPlaqueArray = new SparseArray<>();
    private HashMap<String, ADParam> adParamHashMap = new HashMap<>();


    public void loadInterstitial(final ADParam adParam) {

        HashMap<String, Object> map = new HashMap<>();
        // The placement id is left empty and only the unit id, taken from the param code,
        // identifies the ad slot.
        map.put(MBridgeConstans.PLACEMENT_ID, "");
        map.put("unit_id", adParam.getCode());
        Log.d(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  loadIntersitial" + adParam.getCode());
        // 回调里用这次加载自己的 handler，字段可能已被下一次加载换掉
        final MBInterstitialHandler loadingHandler = new MBInterstitialHandler(SDKManager.getInstance().getCurrentActivity(), map);
        mbInterstitialHandler = loadingHandler;
        // Load callbacks use the captured adParam of this call, while show-phase callbacks use
        // plaqueOpenParam.
        mbInterstitialHandler.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdClick(MBridgeIds ids) {
                plaqueOpenParam.onClicked();
            }

            @Override
            public void onInterstitialClosed(MBridgeIds ids) {
                // If the show failed, the flag stays false from openInterstitial, so a close after
                // a failed show reports no openSuccess.
                if (openPlaqueArray.get(plaqueOpenParam.getId())) {
                    plaqueOpenParam.openSuccess();
                }
                openPlaqueArray.remove(plaqueOpenParam.getId());
                plaqueOpenParam.setStatusClosed();
            }

            @Override
            public void onInterstitialLoadFail(MBridgeIds ids, String errorMsg) {
                Log.e(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  Plaque load intersitialad picture fail. errorMsg:" + errorMsg + ".id=" + adParam.getId());
                adParam.setStatusLoadFail("", errorMsg);
                adParamHashMap.remove(adParam.getCode());
            }

            @Override
            public void onInterstitialLoadSuccess(MBridgeIds ids) {
                Log.w(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  Plaque load intersitialad  picture Success.id=" + adParam.getId());
                adParam.setStatusLoadSuccess();
                // Keyed by the loading param id so openInterstitial with the same id finds this
                // exact handler.
                plaqueViewMap.put(adParam.getId(), loadingHandler);
            }

            @Override
            public void onInterstitialShowFail(MBridgeIds ids, String errorMsg) {
                Log.e(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  onInterstitialShowFail : " + errorMsg);
                plaqueOpenParam.openFail("", errorMsg);

            }

            @Override
            public void onInterstitialShowSuccess(MBridgeIds ids) {
                Log.e(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  onInterstitialShowSuccess");
                plaqueOpenParam.onADShow();
                openPlaqueArray.put(plaqueOpenParam.getId(), true);
            }
        });
        // 开始缓存广告数据，不展示广告
        mbInterstitialHandler.preload();
    }

    public void openInterstitial(ADParam adParam) {
        plaqueOpenParam = adParam;
        // Set to false before show so the close callback sees false unless
        // onInterstitialShowSuccess arrives first.
        openPlaqueArray.put(adParam.getId(), false);
        MBInterstitialHandler plaqueView = plaqueViewMap.get(adParam.getId());

        if (plaqueView != null) {
            Log.i(MobivistaAdapter.TAG, "MVInterstitiaPictureAgent  最终播放" + adParam.getCode());
            plaqueView.show();
        } else {
            // With nothing loaded for this id, failure and closed status are reported at once,
            // since no handler callbacks will follow.
            adParam.openFail("", "Interstital picture is not ready");
            adParam.setStatusClosed();
        }
        // Removed in both branches: a shown handler is not reused, and the id must go through
        // loadInterstitial again.
        plaqueViewMap.remove(adParam.getId());

    }

}
