/*
 * Loads, shows and closes one ad SDK's banner, interstitial, message-banner, splash and
 * rewarded-video ads for the mediation layer, keying all cached state by ADParam.getId(). Each
 * load method refreshes the screen size, builds an AdSlot and requests the ad. It caches the
 * returned ad or rendered view in a per-format SparseArray and reports progress through
 * setStatusLoadSuccess or setStatusLoadFail on the param. The matching open method looks the
 * cached object up by the same id, attaches it to the container's activity and reports openSuccess
 * or openFail, so it must follow a successful load. Close methods other than closeVideo drop the
 * cache entry and mark the param closed, and banners are loaded and shown in one openBanner call.
 */
package com.ad.headline;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.core.kinetic.autotest.AutoTestFileUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.mediation.ad.headline.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineAdController {
    /**
     * Display size in pixels from DeviceUtil.getDisplaySize; it stays 0 until updateScreenSize
     * runs, which every load method triggers before building its slot.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * All caches are SparseArrays keyed by the param id, so a second load for the same id replaces
     * the earlier entry.
     */
    private SparseArray<TTSplashAd> splashAds = new SparseArray<>();
    SparseArray<TTNativeExpressAd> interstitialAds = new SparseArray<>();
    SparseArray<Boolean> flags = new SparseArray<>();
    SparseArray<View> views = new SparseArray<>();

    //banner相关
    private SparseArray<View> bannerViews = new SparseArray<>();
    //消息横幅相关
    private SparseArray<View> msgViews = new SparseArray<>();
    /**
     * -1 means no cap; any other value makes openMsg clamp the message banner height to it.
     */
    private int maxHeight = -1;
    private SparseArray<TTNativeExpressAd> msgAds = new SparseArray<>(); //消息横幅广告列表
    /**
     * Kept between openMsg calls: an empty width or height value on the param reuses the previous
     * size, and -1 means no size has been set yet.
     */
    private int adWidth = -1; //广告宽度
    private int adHeight = -1; //广告高度
    /**
     * When true, openMsg lays a close button (top right) and a logo image (bottom left) over the
     * message banner.
     */
    private boolean needCloseIcons = true;
    /**
     * Wrapper layouts currently attached to the activity by openMsg, kept so closeMsg can detach
     * them by id.
     */
    private SparseArray<RelativeLayout> msgContainers = new SparseArray<>();
    //video相关
    private boolean rewarded = false; //是否可以激励

    /**
     * Videos added in onRewardVideoAdLoad and removed by closeVideo or when the shown video
     * closes.
     */
    private SparseArray<TTRewardVideoAd> rewardVideoAds = new SparseArray<>();
    /**
     * Counts loadRewardVideo calls on this controller; only the first call is deferred.
     */
    private int loadAttempts = 0;

    /**
     * Divides by the current activity's density and adds 0.5 before truncating, which rounds half
     * up: 1080 px at density 3.0 gives 1080 / 3 + 0.5 = 360.5, truncated to 360 dp. A current
     * activity must exist, since the density is read from it.
     */
    public static int pxToDp(float pxValue) {
        Activity activity = SDKManager.getInstance().getCurrentActivity();
        final float scale = activity.getResources().getDisplayMetrics().density;
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      scale = " + scale);
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Called at the start of each load, so openMsg and the reward video slot read the size
     * measured by the most recent load.
     */
    public void updateScreenSize(){
        Size dpi = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        screenWidth = dpi.getWidth();
        screenHeight = dpi.getHeight();
    }
    /************************************* banner相关方法 ****************************************************************/
    private void bindBannerListener(TTNativeExpressAd mTTAd, final ADParam param, ADContainer adContainer){
        //设置广告交互监听回调
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            // 当banner广告被点击时回调
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      bindAdListener   onAdClicked --- "+
                        " type = " + type);
                param.onClicked();
            }

            // 当banner广告被展示时回调
            @Override
            public void onAdShow(View view, int type) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      bindAdListener   onAdShow --- "+
                        " type = " + type);
                param.onADShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      bindAdListener   onRenderFail --- "+
                        " code = " + code + "  msg = " + msg);
                param.openFail(String.valueOf(code), msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      bindAdListener   onRenderSuccess --- "+
                        " width = " + width + "  height = " + height);
                // A banner closed while the SDK was still rendering is dropped here, so
                // closeBanner during rendering keeps it from being attached.
                if (param.getStatus() == ADParam.ADItemStaus_Closed) {
                    return;
                }
                Activity currActivity = SDKManager.getInstance().getCurrentActivity();
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      getCurrentActivity = " + currActivity.toString() + " -- name:" + currActivity.getClass().getName());
                // If the activity hosting banners changed since the request, the render counts as
                // an open failure instead of being added to the old window.
                if (SDKManager.getInstance().isBannerActivityChanged()) { //判断是否在生命周期内
                    param.openFail("", " current activity is changed");
                    LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      onRenderSuccess , current activity is changed ");
                    return;
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 把Banner放在底部居中
                lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                view.setId(R.id.dn_id_banner);
                FrameLayout parent = new FrameLayout(SDKManager.getInstance().getCurrentActivity());
                if (adContainer != null) {
                    // Orientation 0 is the landscape case. There the banner is wrapped in a new
                    // FrameLayout so the bottom-centre params apply inside the container. In
                    // portrait the bare view goes to the container and lp is not used.
                    if (ConfigVigame.getInstance().getScreenOrientation() == 0) {
                        //横屏
                        parent.addView(view, lp);
                        adContainer.addADView(parent, "banner");
                    }else{
                        //竖屏
                        adContainer.addADView(view, "banner");
                    }
                }else{
                    // Without a container the view is added straight to the current activity,
                    // centred at the bottom.
                    SDKManager.getInstance().getCurrentActivity().addContentView(view, lp);
                }
                // Success is reported only after the view is attached, and the view is cached so
                // closeBanner can remove it.
                param.openSuccess();
                bannerViews.put(param.getId(), view);
            }
        });
        //（可选）设置广告的不喜欢监听。
        mTTAd.setDislikeCallback(adContainer.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      setDislikeCallback   onCancel --- ");
            }
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason closes the banner the same way a caller-initiated
                // close does.
                closeBanner(param);
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      setDislikeCallback   onSelected --- " +
                        " value = " + value);
            }

            @Override
            public void onShow() {
                param.onADShow();
            }
        });
    }
    /**
     * Besides detaching the view, the closed status stops a later load or render callback for this
     * param from attaching anything.
     */
    public void closeBanner(ADParam param) {
        UIConmentUtil.removeView(bannerViews.get(param.getId()));
        bannerViews.remove(param.getId());
        param.setStatusClosed();
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      loadBannerExpressAd --- closeBanner ");
    }
    /**
     * Computes the accepted width from the screen and requests one express banner. On load it
     * binds the listeners and starts rendering, and onRenderSuccess does the attaching.
     */
    public void openBanner(final ADParam param, final ADContainer adContainer) {
        //判断容器是否存在
        final Activity activity = SDKManager.getInstance().getCurrentActivity();
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      openBanner --- " + param.getCode());
        // Both the container and its activity are required, because the dislike callback bound
        // later needs the activity.
        if (adContainer == null ||adContainer.getActivity() == null) {
            LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Banner open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        int orientation = ConfigVigame.getInstance().getScreenOrientation();
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress  screenSize.x" + screenSize.x);
        // Width starts as the full screen width in pixels. Landscape cuts it to 13/32 with integer
        // division: 2340 px becomes 30420 / 32 = 950 px, and pxToDp at density 3.0 turns that into
        // 317 dp. The height is always 55 dp.
        int defaultSize = screenSize.x;
        if (orientation == 0) {
            LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      \u5c55\u793a\u6a2a\u5c4fbanner");
            defaultSize = defaultSize * 13 /  32;
        }else {
            LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      \u5c55\u793a\u7ad6\u5c4fbanner");
        }
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      screenWidth1 = " + defaultSize);
        defaultSize = pxToDp(defaultSize);
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      screenWidth2 = " + defaultSize);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setAdCount(1)
                // 期望模板广告的大小,单位dp
                .setExpressViewAcceptedSize(defaultSize, 55)
                .setImageAcceptedSize(640, 100)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication());
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      loadBannerExpressAd --- onError "+
                        " code = " + code +"   message = " + msg);
                param.openFail(String.valueOf(code), msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      loadBannerExpressAd --- oonNativeExpressAdLoad ");
                // An empty result is reported as an open failure rather than a load failure, since
                // this path loads and opens together.
                if (list == null || list.size() == 0) {
                    param.openFail("", "Data list is null");
                    return;
                }
                if (SDKManager.getInstance().isBannerActivityChanged()) { //判断是否在生命周期内
                    param.openFail("", " current activity is changed");
                    LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      onNativeExpressAdLoad , current activity is changed ");
                    return;
                }
                // Only the first ad is used, matching setAdCount(1).
                TTNativeExpressAd ad = list.get(0);
                // A non-empty request_id from the ad's media extra info is copied to the param.
                // The cast requires the value to be a String, otherwise a ClassCastException is
                // thrown.
                if (ad != null && ad.getMediaExtraInfo() != null) {
                    Object objRequestId = ad.getMediaExtraInfo().get("request_id");
                    if (objRequestId != null) {
                        String requestId = (String) objRequestId;
                        if (!TextUtils.isEmpty(requestId)) {
                            param.setExtraInfo("request_id", requestId);
                        }
                    }
                }
                // onDataLoaded is reported before the closed check, so data arrival is recorded
                // even for a banner closed in the meantime.
                param.onDataLoaded();
                if (param.getStatus() == ADParam.ADItemStaus_Closed) {
                    return;
                }
                bindBannerListener(ad, param, adContainer);
                // The outcome arrives in onRenderSuccess or onRenderFail, bound by
                // bindBannerListener just before.
                ad.render();
            }
        });
    }
    /**************************  插屏接口******************/
    public void closeInterstitial(ADParam param) {
        // Removing the cached ad means a later openInterstitial for this id fails with "expressAd
        // is null" until a new load.
        interstitialAds.remove(param.getId());
        param.setStatusClosed();
    }
    /**
     * Shows an interstitial cached under the param id in interstitialAds. This class only reads
     * and removes entries there, and InterstitialLoadListener receives this controller. Failure
     * branches only pick a message for the single openFail at the end, and the success path
     * returns early.
     */
    public void openInterstitial(final ADParam param, final ADContainer adContainer) {
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      openIntersitial --- ");
        final TTNativeExpressAd expressAd = interstitialAds.get(param.getId());
        String errMsg = "";
        if (expressAd == null) {
            errMsg = "expressAd is null";
        }else{
            if (adContainer == null || adContainer.getActivity() == null) {
                errMsg = "container is null or activity is null";
            }else{
                // The dislike callback is bound after showing, and choosing a reason drops the
                // cached ad and marks the param closed.
                expressAd.showInteractionExpressAd(adContainer.getActivity());
                expressAd.setDislikeCallback(adContainer.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        //用户取消dislike 可不处理
                    }
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        closeInterstitial(param);
                    }
                    @Override
                    public void onShow() {
                        param.onADShow();
                    }
                });
                // Returning here skips the trailing openFail, which is reached only with an error
                // message set.
                return;
            }
        }
        param.openFail("", errMsg);
    }
    /****************************消息横幅接口 **********************/
    public void closeMsg(ADParam param) {
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Msg CloseMsg");
        // Only the wrapper added by openMsg needs removing, since openMsg already took the
        // rendered view out of msgViews.
        UIConmentUtil.removeView(msgContainers.get(param.getId()));
        msgContainers.remove(param.getId());
        param.setStatusClosed();
    }
    /**
     * Places the view rendered by loadMsg in the activity at the param's x, y, width and height.
     * loadMsg must have finished rendering first, because the view comes from msgViews and the
     * default sizes from screenWidth.
     */
    public void openMsg(final ADParam param, ADContainer adContainer) {
        if (adContainer == null ||adContainer.getActivity() == null) {
            LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Msg open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        //打开横幅
        final TTNativeExpressAd ad = msgAds.get(param.getId());
        // Dislike handling is bound only when the ad object is cached, and choosing a reason
        // closes the banner like the close button does.
        if (ad != null) {
            ad.setDislikeCallback(adContainer.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Msg dislike selected :" + value);
                    closeMsg(param);
                }
                @Override
                public void onCancel() {
                    LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Msg dislike cancel");
                }
                @Override
                public void onShow() {
                    param.onADShow();
                }
            });
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty width keeps the previous adWidth, a positive value is used as is, and zero or
        // less falls back to the full screen width. A non-numeric value makes parseInt throw
        // NumberFormatException.
        String widthStr =  param.getValue("width");
        if (widthStr.length() > 0) {
            adWidth = ((Integer.parseInt(widthStr) > 0) ? Integer.parseInt(widthStr) : screenWidth);
        }

        lp.width = adWidth;
        String heightStr = param.getValue("height");
        if (heightStr.length() > 0) {
            // Zero or less defaults to 56 percent of the screen width: 1080 * 56 / 100 = 60480 /
            // 100 = 604 px after integer division.
            adHeight = ((Integer.parseInt(heightStr) > 0) ? Integer.parseInt(heightStr) : (screenWidth * 56 /100));
        }
        lp.height = adHeight;
        // With the default maxHeight of -1 no clamping happens.
        if (maxHeight != -1 && lp.height >= maxHeight) {
            lp.height = maxHeight;
        }
        // x and y have no empty check, so both values must be numeric strings or parseInt throws.
        int x = Integer.parseInt(param.getValue("x"));
        int y = Integer.parseInt(param.getValue("y"));
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      x=" + x +" y=" + y + " width"+ adWidth +" height="+adHeight);
        // Only when all four values are -1 does the layout fall back to wrapping its content.
        if(x ==-1 && y ==-1 && adWidth ==-1 && adHeight==-1){
            LogUtil.e(HeadlineAdapter.TAG,  "HeadlineExpress      No param of x,y,width,height");
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Only the left and top margins place the banner; right and bottom get -1.
        lp.setMargins(x, y, -1, -1);
        View view = msgViews.get(param.getId());
        // The rendered view is taken out of the cache before use, so each render can be shown
        // once. A second openMsg without a new loadMsg ends in "Msg view is null".
        msgViews.remove(param.getId());
        if (view != null) {
            // The ad view is centred inside the layout's fl_ad_container, so the close and logo
            // images can sit on top of it in the same FrameLayout.
            RelativeLayout root = (RelativeLayout)LayoutInflater.from(SDKManager.getInstance().getApplication()).inflate(R.layout.tt_native_m_msg, null);
            FrameLayout frameLayout = root.findViewById(R.id.fl_ad_container);
            RelativeLayout.LayoutParams fllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fllp.setMargins(-1, -1, -1, -1);
            frameLayout.setLayoutParams(fllp);

            FrameLayout.LayoutParams adlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adlp.gravity = Gravity.CENTER;
            frameLayout.addView(view, adlp);
            // Both images are 18 dp squares with 3 dp top and right margins, converted to pixels
            // with DipUtils.
            if (needCloseIcons) {
                //关闭按钮
                final ImageView imageView = new ImageView(SDKManager.getInstance().getApplication());
                imageView.setImageResource(R.drawable.tt_close);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams lpleft = new FrameLayout.LayoutParams(
                        DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18),
                        DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18));
                lpleft.topMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                lpleft.rightMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                lpleft.gravity = Gravity.RIGHT | Gravity.TOP;
                frameLayout.addView(imageView, lpleft);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMsg(param);
                    }
                });
                //广告标识
                final ImageView alphaImg = new ImageView(SDKManager.getInstance().getApplication());
                alphaImg.setImageResource(R.drawable.tt_logo);
                alphaImg.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams alphaLp = new FrameLayout.LayoutParams(
                        DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18),
                        DipUtils.dip2px(SDKManager.getInstance().getApplication(), 18));
                alphaLp.topMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                alphaLp.rightMargin = DipUtils.dip2px(SDKManager.getInstance().getApplication(), 3);
                alphaLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                frameLayout.addView(alphaImg, alphaLp);
            }
            // The computed lp applies to the whole wrapper, so position and size cover the ad and
            // its overlays. The wrapper is cached for closeMsg.
            adContainer.getActivity().addContentView(root, lp);
            param.openSuccess();
            msgContainers.put(param.getId(), root);
        }else{
            param.openFail("", "Msg view is null");
        }
    }
    /****************************闪屏接口**********************/
    public void closeSplash(ADParam param) {
        // Teardown is delegated to HeadlineSplash, which received the ad in openSplash.
        HeadlineSplash.getInstance().closeSplash(param);
        param.setStatusClosed();
    }
    public void openSplash(final ADParam param, ADContainer adContainer) {
        if (adContainer == null || adContainer.getActivity() == null) {
            LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress   Splash open failed,adContainer is null");
            param.openFail("", "adContainer is null");
            return;
        }
        // The splash is handed to HeadlineSplash and then removed from the cache, so each loaded
        // splash can be opened once.
        TTSplashAd ad = splashAds.get(param.getId());
        if (ad != null) {
            HeadlineSplash.getInstance().openSplashAd(adContainer, ad, param);
            splashAds.remove(param.getId());
        }else{
            param.openFail("", "splash ad is null");
        }
    }
    /****************************视频广告接口**************************************/
    public void closeVideo(final ADParam param) {
        // Only the cached video is dropped here; the closed status for videos is set by onAdClose
        // in openVideo's listener.
        rewardVideoAds.remove(param.getId());
    }
    /**
     * Shows the video cached by loadRewardVideo and turns its callbacks into param events. Success
     * or failure is decided when the video closes, from the rewarded flag.
     */
    public void openVideo(final ADParam param, ADContainer adContainer) {
        final TTRewardVideoAd rewardVideoAd = rewardVideoAds.get(param.getId());
        String err = "";
        if (rewardVideoAd != null) {
            if (adContainer == null || adContainer.getActivity() == null) {
                err = "HeadlineExpress      adContainer is null or activity is null";
                LogUtil.d(HeadlineAdapter.TAG, err);
                param.openFail("", "adContainer is null or activity is null");
            }else{
                LogUtil.d(HeadlineAdapter.TAG, "HeadlineExpress      openVideo : showRewardVideoAd");
                // rewarded is one field on this controller, not one per param. A true value lasts
                // until onAdClose reports success and resets it.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        param.onADShow();
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Video : onAdShow");
                        AutoTestFileUtils.writeLog(param.getParams());
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      type="+rewardVideoAd.getInteractionType());
                        // For SDK interaction type 3 a short toast is shown before the click is
                        // reported.
                        if (rewardVideoAd.getInteractionType() == 3) {
                            Toast.makeText(SDKManager.getInstance().getApplication(), "正在跳转...", Toast.LENGTH_SHORT).show();
                        }
                        param.onClicked();
                    }
                    @Override
                    public void onAdClose() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress      onVideo close");
                        // onVideoComplete or a verified reward sets rewarded: complete-then-close
                        // gives openSuccess and resets the flag, while closing before either gives
                        // openFail. In both cases the cache entry is dropped and the param closed.
                        if (rewarded) {
                            param.openSuccess();
                            rewarded = false;
                        }else{
                            param.openFail("", "Video is not Reward");
                        }
                        rewardVideoAds.remove(param.getId());
                        param.setStatusClosed();
                    }
                    @Override
                    public void onVideoComplete() {
                        rewarded = true;
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress      onVideoComplete");
                    }
                    @Override
                    public void onVideoError() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress      onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      rewardVerify=" + rewardVerify + ",rewardAmount=" + rewardAmount +
                                ",rewardName=" + rewardName);
                        // The verification result overrides completion, so a false verification
                        // after onVideoComplete clears rewarded and the close then reports
                        // failure. onADReward is reported whatever the result.
                        rewarded = rewardVerify;
                        param.onADReward();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      Skip video");
                        // A skip before any reward reports failure at once and shows a toast
                        // saying the skipped video gives no reward.
                        if (!rewarded) {
                            param.openFail("", "Video skip");
                            Toast.makeText(SDKManager.getInstance().getApplication(), "视频跳过没有奖励哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Download events from the ad are only logged; none of them changes the param.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      下载暂停");
                    }
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.e(HeadlineAdapter.TAG,  "HeadlineExpress  "+ appName +"下载失败,路径="+fileName);
                    }
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress    "+ appName +"下载完成,路径="+fileName);
                    }
                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                // Shown only after both listeners are bound, so no early callback is missed by
                // this controller.
                rewardVideoAd.showRewardVideoAd(adContainer.getActivity());
            }
        }else{
            err = "HeadlineExpress      openVideo : mttRewardVideoAd == null  请先加载广告";
            LogUtil.d(HeadlineAdapter.TAG, err);
            param.openFail("", "rewardVideoAd is null");
        }
    }
    /**
     * Sets the load-success status directly, without any SDK request.
     */
    public void markLoaded(ADParam param) {
        param.setStatusLoadSuccess();
    }
    /*******************************加载接口********************************/
    public void loadMsg(final ADParam param) {
        // The template width is the screen width converted to dp, and the height is passed as 0.
        updateScreenSize();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(pxToDp(screenWidth), 0)
                .build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                param.setStatusLoadFail(String.valueOf(code), msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    param.setStatusLoadFail("", "Data list is null");
                    return;
                }
                TTNativeExpressAd ad = list.get(0);
                // Data arrival is reported before rendering. Load success waits for
                // onRenderSuccess, which caches the view openMsg needs.
                param.onDataLoaded();
                msgAds.put(param.getId(), ad);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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
                        // The message banner is rendered during loading, so a render failure is
                        // reported as a load failure.
                        param.setStatusLoadFail(String.valueOf(code), msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        msgViews.put(param.getId(), view);
                        param.setStatusLoadSuccess();
                    }
                });
                ad.render();
            }
        });
    }
    public void loadInterstitial(final ADParam param) {
        updateScreenSize();
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      loadIntersitial ----------- " + screenWidth);
        // Uses a fixed 300 x 450 template size and the download type from HeadlineConfig.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setDownloadType(HeadlineConfig.getInstance().getDownloadType())
                .setAdCount(1)
                .setExpressViewAcceptedSize(300,  450)
                .build();
        // The result is handled by InterstitialLoadListener, which receives this controller and
        // the param.
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadInteractionExpressAd(adSlot, new InterstitialLoadListener(this, param));
    }
    public void loadSplash(final ADParam param) {
        updateScreenSize();
        // Orientation comes from the application's resources here, while the banner and video
        // paths read ConfigVigame.
        int currentOrientation = SDKManager.getInstance().getApplication().getResources().getConfiguration().orientation ;
        int defaultWidth  = 1080,defaultHeight  = 1920;//px
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(param.getCode()).setSupportDeepLink(true);
        // Landscape asks for the current screen size, and portrait for a fixed 1080 x 1920 px
        // image.
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            builder.setOrientation(TTAdConstant.HORIZONTAL).setImageAcceptedSize(this.screenWidth, this.screenHeight);
        }else{
            builder.setOrientation(TTAdConstant.VERTICAL).setImageAcceptedSize(defaultWidth, defaultHeight);
        }

        AdSlot adSlot = builder.build();
        // The trailing 5000 is passed to the SDK as the load timeout, and its expiry arrives as
        // onTimeout, a load failure.
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      errorCode"+errorCode+",errorMessage="+errorMessage);
                param.setStatusLoadFail(String.valueOf(errorCode), errorMessage);
            }

            @Override
            public void onTimeout() {
                param.setStatusLoadFail("", "time out");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                LogUtil.d(HeadlineAdapter.TAG,  "HeadlineExpress      开屏广告请求成功");
                //判空
                if (ad == null) {
                    LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      ttSplashAd is null");
                    param.setStatusLoadFail("ttSplashAd is null", "ttSplashAd is null");
                    return;
                }

                // Cached before success is reported, so openSplash can find it as soon as the
                // param reads as loaded.
                splashAds.put(param.getId(), ad);
                if (ad != null && ad.getMediaExtraInfo() != null) {
                    Object objRequestId = ad.getMediaExtraInfo().get("request_id");
                    if (objRequestId != null) {
                        String requestId = (String) objRequestId;
                        if (!TextUtils.isEmpty(requestId)) {
                            param.setExtraInfo("request_id", requestId);
                        }
                    }
                }
                param.onDataLoaded();
                param.setStatusLoadSuccess();
            }
        }, 5000);
    }
    public void loadRewardVideo(final ADParam param) {
        // The first call on this controller only refreshes the screen size and retries itself 2000
        // ms later through a Handler on the calling thread's Looper. Call 1 sets loadAttempts to 1
        // and schedules, the retry makes it 2 and loads, and any later call loads at once without
        // refreshing the screen size.
        loadAttempts ++;
        if (loadAttempts == 1) {
            updateScreenSize();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardVideo(param);
                }
            }, 2000);
            return;
        }
        int myOrientation = TTAdConstant.VERTICAL;
        // Orientation 0 maps to a horizontal video, any other value to vertical.
        if (ConfigVigame.getInstance().getScreenOrientation() == 0) {
            myOrientation = TTAdConstant.HORIZONTAL;
        }else {
            myOrientation = TTAdConstant.VERTICAL;
        }
        LogUtil.i(HeadlineAdapter.TAG,  "HeadlineExpress      myOrientation = " + myOrientation);
        // tradeId and sid travel to the SDK as the media extra JSON. A JSONException only leaves
        // fields out, and the request still goes out.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tradeId", param.getTradeId());
            jo.put("sid", param.getSid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(param.getCode())
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(this.screenWidth, this.screenHeight)
                .setUserID(Utils.get_androidid())
                .setMediaExtra(jo.toString())
                .setOrientation(myOrientation)
                .build();
        //请求广告
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication());
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress      loadVideo : onError" + message);
                param.setStatusLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      loadVideo : onRdVideoVrLoad");
                // A non-empty String request_id is copied to the param, as in the banner and
                // splash paths.
                if (ad != null && ad.getMediaExtraInfo() != null) {
                    Object objRequestId = ad.getMediaExtraInfo().get("request_id");
                    if (objRequestId != null) {
                        String requestId = (String) objRequestId;
                        if (!TextUtils.isEmpty(requestId)) {
                            param.setExtraInfo("request_id", requestId);
                        }
                    }
                }
                param.onDataLoaded();
                // Cached here, but the param is marked loaded only in onRewardVideoCached(ad),
                // once the media is cached.
                rewardVideoAds.put(param.getId(), ad);
                // A separate listener handles the play-again video. Its show and click are
                // reported as play-again events, and completion or a verified reward sets the
                // play-again status, while close, error and skip are ignored.
                ad.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress    PlayAgain  onVideo onAdShow");
                        param.onADPlayAgainShow();
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress    PlayAgain  onVideo onAdVideoBarClick");
                        param.onADPlayAgainClick();
                    }
                    @Override
                    public void onAdClose() {}
                    @Override
                    public void onVideoComplete() {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress    PlayAgain  onVideo onVideoComplete");
                        param.setPlayAgainStatus(true);
                    }

                    @Override
                    public void onVideoError() {}
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LogUtil.e(HeadlineAdapter.TAG, "HeadlineExpress    PlayAgain  onVideo onRewardVerify");
                        if (rewardVerify) {
                            param.setPlayAgainStatus(true);
                        }
                    }
                    @Override
                    public void onSkippedVideo() {}
                });
            }

            // The overload without an argument does nothing; loading completes in the overload
            // that receives the ad.
            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineExpress      loadVideo : onRdVideoCached有参数");
                param.setStatusLoadSuccess();
            }
        });
    }
}
