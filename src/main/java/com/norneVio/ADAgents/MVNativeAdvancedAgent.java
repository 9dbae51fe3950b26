/*
 * Loads native advanced ads through one active MBNativeAdvancedHandler and hands its view to the
 * ad framework as NativeAdData. Once an ad loads, isReLoad turns true, and while it stays true
 * every new loadMsg request is parked in waitingParams and reported as a load failure. Closing
 * through the custom close image or through closeMsg releases the handler, clears isReLoad and
 * starts loadMsg for one parked param. The ad size comes from the param's width and height, or
 * else from a container width saved through SPUtil after an earlier display. The lifecycle methods
 * forward to the active handler when one exists.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norneVio.adapter.MobivistaAdapter;
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.sdk.mintegral.msdk.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.SPUtil;

import java.util.List;

public class MVNativeAdvancedAgent {
    private MBNativeAdvancedHandler mbNativeAdvancedHandler;
    /**
     * Handlers that reported load success, keyed by ADParam id.
     */
    private SparseArray<MBNativeAdvancedHandler> loadedHandlers = new SparseArray<>();
    /**
     * True from load success until a close or load failure; while true, loadMsg parks requests
     * instead of loading.
     */
    private boolean isReLoad;

    private RelativeLayout viewGroup = null;
    private View nativeView;

    private ImageView mClose;
    /**
     * Requests made while an ad was loaded, keyed by id, so a repeated id replaces the earlier
     * param.
     */
    private SparseArray<ADParam> waitingParams = new SparseArray<>();
    private SparseArray<Boolean> booleanSparseArray = new SparseArray<>();
    /**
     * Last measured ad container size in pixels, persisted under the "mobivista" SPUtil store; 0
     * means no size has been recorded yet.
     */
    private int yuansWidth;
    private int yuansHeight;

    public MVNativeAdvancedAgent() {
        nativeAgent = this;
    }

    private static MVNativeAdvancedAgent nativeAgent;

    public static MVNativeAdvancedAgent getInstance() {
        if (nativeAgent == null) {
            new MVNativeAdvancedAgent();
        }
        return nativeAgent;
    }

    public void openMsg(ADParam adParam, ADContainer adContainer) {


    }

    public void loadMsg(ADParam adParam) {

        Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   isReLoad  = " + isReLoad);
        Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   adParam.getId() = " + adParam.getId());
        // The parked param is reported as failed now and is loaded again once the current ad is
        // closed.
        if (isReLoad) {
            waitingParams.put(adParam.getId(), adParam);
            adParam.setStatusLoadFail("", "ReLoad");
            return;
        }
        // A new handler is built only when none is active; a call made while a load is still in
        // flight does nothing and sets no status on the param.
        if (mbNativeAdvancedHandler == null) {
            mbNativeAdvancedHandler = new MBNativeAdvancedHandler(SDKManager.getInstance().getCurrentActivity(), "", adParam.getCode());

            // Both "width" and "height" params must be present and numeric, or parseInt throws.
            int width = Integer.parseInt(adParam.getParams().get("width"));
            int height = Integer.parseInt(adParam.getParams().get("height"));
            yuansWidth = SPUtil.getInt("mobivista", "yuansWidth", 0);
            yuansHeight = SPUtil.getInt("mobivista", "yuansHeight", 0);

            // Size choice: explicit nonzero width and height win. Otherwise a saved width of 1080
            // gives 970 x 500, and no saved size gives 500 x 500. The saved height is never used,
            // and the height stays 500.
            if (width != 0 && height != 0) {
                mbNativeAdvancedHandler.setNativeViewSize(width, height);
            } else {
                if (yuansWidth == 0 || yuansHeight == 0) {
                    mbNativeAdvancedHandler.setNativeViewSize(500, 500);

                } else {
                    mbNativeAdvancedHandler.setNativeViewSize(yuansWidth - 110, 500);

                }
            }

            mbNativeAdvancedHandler.setCloseButtonState(MBMultiStateEnum.negative);
            mbNativeAdvancedHandler.setPlayMuteState(1);
            mbNativeAdvancedHandler.autoLoopPlay(3);

            viewGroup = new RelativeLayout(SDKManager.getInstance().getCurrentActivity());
            //加载自定义的广告样式
            nativeView = LayoutInflater.from(SDKManager.getInstance().getCurrentActivity()).inflate(R.layout.mtg_native_close, mbNativeAdvancedHandler.getAdViewGroup(), true);
            mClose = nativeView.findViewById(R.id.img_close);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the close image to the right edge of its RelativeLayout parent.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mClose.setLayoutParams(closeParams);

            // The handler is released and nulled before loadMsg runs, so the parked request sees
            // no active handler and builds a new one.
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKManager.getInstance().closeYuansAD(adParam.getPositionName());

                    Log.i(MobivistaAdapter.TAG, "close" + adParam.getId());

                    if (mbNativeAdvancedHandler != null) {
                        mbNativeAdvancedHandler.onPause();
                        mbNativeAdvancedHandler.release();
                        mbNativeAdvancedHandler = null;
                    }
                    isReLoad = false;

                    // Only one parked request is started per close; SparseArray keeps keys sorted,
                    // so keyAt(0) is the smallest waiting id, e.g. ids 7 and 3 give 3.
                    if (waitingParams.size() > 0) {
                        int key = waitingParams.keyAt(0);
                        ADParam waitingParam = waitingParams.get(key);
                        loadMsg(waitingParam);
                        waitingParams.remove(key);
                    }
                }
            });

            // Callbacks capture the adParam of this load, so they report to it even after later
            // requests are parked.
            mbNativeAdvancedHandler.setAdListener(new NativeAdvancedAdListener() {

                /**
                 * 关闭全屏flash
                 */
                @Override
                public void closeFullScreen(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   closeFullScreen" + ids.getUnitId());
                }

                /**
                 * 信息被点击回调，点击跳转后没回来前执行
                 */
                @Override
                public void onClick(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onClick");
                    adParam.onClicked();

                }

                /**
                 * 关闭广告 MBNativeAdvancedHandler 实例
                 */
                @Override
                public void onClose(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onClose" + ids.getUnitId());
                    // Clears isReLoad and closes the position, but the handler stays active; it is
                    // released only by closeMsg or the close image.
                    isReLoad = false;
                    if (adParam.getOpenType().equals("plaque")) {
                        adParam.openSuccess();
                    }
                    SDKManager.getInstance().closeYuansAD(adParam.getPositionName());

                }

                @Override
                public void onLeaveApp(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onLeaveApp" + ids.getUnitId());
                }

                /**
                 * 信息流加载失败执行
                 */
                @Override
                public void onLoadFailed(MBridgeIds ids, String msg) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onLoadFailed : " + ids.getUnitId() + "-" + msg);
                    // 释放失败的 handler，下次 loadMsg 重新创建
                    if (mbNativeAdvancedHandler != null) {
                        mbNativeAdvancedHandler.release();
                        mbNativeAdvancedHandler = null;
                    }
                    adParam.setStatusLoadFail("", msg);
                    // Cleared so the next loadMsg loads instead of parking, and with the handler
                    // nulled above it creates a new one.
                    isReLoad = false;

                }

                /**
                 * 信息流加载成功执行
                 */
                @Override
                public void onLoadSuccessed(MBridgeIds ids) {
                    // From here until a close, further loadMsg calls are parked.
                    isReLoad = true;
                    loadedHandlers.put(adParam.getId(), mbNativeAdvancedHandler);
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onLoadSuccessed " + adParam.getId());

                    // Wraps the handler's view as template-rendered data; the framework later
                    // places it and calls registerAd with the hosting container.
                    NativeAdData nativeData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);

                    // 把MBNativeAdvancedHandler 出现在屏幕里的View
                    nativeData.setRenderType("model");
                    nativeData.setMediaView(nativeView);
                    nativeData.setRegisterListener(new NativeData.RegisterListener() {
                        @Override
                        public void registerAd(ViewGroup viewGroup, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
                            Log.i(MobivistaAdapter.TAG, "put " + adParam.getId());
                            // One-shot listener: after the container's first layout it saves the
                            // container size, which sizes the next handler when the param gives
                            // zero width or height. It removes itself so later layouts are not
                            // recorded.
                            viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    yuansWidth = viewGroup.getWidth();
                                    yuansHeight = viewGroup.getHeight();
                                    SPUtil.setInt("mobivista", "yuansWidth", yuansWidth);
                                    SPUtil.setInt("mobivista", "yuansHeight", yuansHeight);


                                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent    width = " + viewGroup.getWidth() + "--height = " + viewGroup.getHeight());
                                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent    width = " + DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), viewGroup.getWidth()) + "--height = " + DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), viewGroup.getHeight()));
                                }
                            });
                            // Resumes the handler once its view is placed in a container.
                            if (mbNativeAdvancedHandler != null) {
                                mbNativeAdvancedHandler.onResume();
                            }

                        }
                    });
                    // Passing the data to the param reports load success to the framework.
                    adParam.setNativeDataLoadSuccess(nativeData);


                }

                /**
                 * 信息流上报执行
                 */
                @Override
                public void onLogImpression(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   onLogImpression" + ids.getUnitId());
                    // The SDK impression is reported as the ad being shown.
                    adParam.onADShow();
                }

                /**
                 * 信息流弹窗flash执行
                 */
                @Override
                public void showFullScreen(MBridgeIds ids) {
                    Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   showFullScreen" + ids.getUnitId());

                }


            });
            mbNativeAdvancedHandler.load();

        }

    }


    /**
     * Marks the param closed, detaches the ad view, clears isReLoad, releases any handler still
     * active, then starts one parked request the same way as the close image.
     */
    public void closeMsg(ADParam adParam) {
        adParam.setStatusClosed();
        UIConmentUtil.removeView(nativeView);

        isReLoad = false;

        // 关闭图可能已经释放了 handler
        if (mbNativeAdvancedHandler != null) {
            mbNativeAdvancedHandler.onPause();
            mbNativeAdvancedHandler.release();
            mbNativeAdvancedHandler = null;
        }


        if (waitingParams.size() > 0) {
            int key = waitingParams.keyAt(0);
            ADParam waitingParam = waitingParams.get(key);
            loadMsg(waitingParam);
            waitingParams.remove(key);
        }

    }

    /**
     * Destroys the active handler and nulls it, so the next loadMsg creates a new one.
     */
    public void onDestroy() {
        if (mbNativeAdvancedHandler != null) {
            Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   mbNativeAdvancedHandler.onDestroy()");
            mbNativeAdvancedHandler.onDestroy();
            mbNativeAdvancedHandler = null;
        }
    }

    /**
     * Forwards pause to the active handler, if any, so ad playback follows the host lifecycle.
     */
    public void onPause() {
        if (mbNativeAdvancedHandler != null) {
            Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   mbNativeAdvancedHandler.onPause()");
            mbNativeAdvancedHandler.onPause();
        }
    }

    /**
     * Forwards resume to the active handler, if any.
     */
    public void onResume() {

        if (mbNativeAdvancedHandler != null) {
            Log.i(MobivistaAdapter.TAG, "MVNativeAdvancedAgent   mbNativeAdvancedHandler.onResume()");
            mbNativeAdvancedHandler.onResume();
        }

    }


}
