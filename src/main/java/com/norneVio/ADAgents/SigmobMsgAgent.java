/*
 * Loads one Sigmob native feed ad for each ADParam and turns the first returned item into the
 * host's NativeAdData, reporting the outcome through ADParam status calls. When the SDK renders
 * the ad, renderAdView hands the data to the host and installs a register listener. Later, when
 * the host has built its own ad view, that listener finds a click target and binds interaction
 * plus either video media or the big image. It then attaches the SDK container at the bottom of
 * that view after layout. Registered views are kept in msgArray by ADParam id so that closeMsg or
 * a dislike selection can remove them.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norneVio.adapter.SigmobAdapter;
import com.sigmob.windad.R;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeAdRender;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance can serve several loads: windNativeUnifiedAd only ever points at the latest loader,
 * while msgArray collects views across all of them.
 */
public class SigmobMsgAgent {
    /**
     * Overwritten by every loadMsg call, so callbacks must not rely on it still being the loader
     * that produced their result.
     */
    private WindNativeUnifiedAd windNativeUnifiedAd;
    /**
     * Maps an ADParam id to the ad view registered for it; a second registerAd for the same id
     * replaces the earlier view.
     */
    private SparseArray<View> msgArray = new SparseArray<>();
    public void loadMsg(final ADParam adParam) {
        HashMap<String, Object> parameters = new HashMap<>();
        // The request carries the placement code from adParam and an empty option map.
        WindNativeAdRequest request = new WindNativeAdRequest(adParam.getCode(),
                null,
                1,
                parameters);

        // 回调里读这次加载自己的广告列表，字段可能已被下一次加载换掉
        final WindNativeUnifiedAd unifiedAd = new WindNativeUnifiedAd(SDKManager.getInstance().getApplication(), request);
        windNativeUnifiedAd = unifiedAd;
        windNativeUnifiedAd.loadAd(new WindNativeUnifiedAd.NativeAdLoadListener() {
            @Override
            public void onError(WindAdError windAdError, String placementId) {
                // The numeric SDK error code is turned into a string because the host status API
                // takes string codes.
                adParam.setStatusLoadFail(String.valueOf(windAdError.getErrorCode()),windAdError.getMessage());
                Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onError:" + windAdError.toString() + ":" + placementId);
            }

            @Override
            public void onFeedAdLoad(String placementId) {
                // Only the first item is used, even if the SDK returns several.
                final List<NativeADData> unifiedADData = unifiedAd.getNativeADDataList();
                if (unifiedADData != null && unifiedADData.size() > 0) {
                    Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onFeedAdLoad:"+unifiedADData.size());
                    final NativeADData nativeADData = unifiedADData.get(0);
                    final NativeAdData adData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                    adData.setData(nativeADData);
                    // Pattern type 4 is treated as video: an empty View is set as media view and
                    // the render type is "video". Any other type gets a blank bitmap and the
                    // "SignleImg" render type, and the real image is bound into img_big later in
                    // registerAd.
                    if (nativeADData.getAdPatternType() == 4) {//check是否是视频广
                        adData.setMediaView(new View(SDKManager.getInstance().getApplication()));
                        adData.setRenderType("video");
                    } else {
                        // RGB_565 uses 2 bytes per pixel, so this blank 151x151 bitmap takes 151 *
                        // 151 * 2 = 45,602 bytes.
                        adData.setBigBitmap(Bitmap.createBitmap(151,151, Bitmap.Config.RGB_565));
                        adData.setRenderType("SignleImg");
                    }
                    adData.setTitle(nativeADData.getTitle());

                    Log.i(SigmobAdapter.TAG, "nativeADData.getIconUrl() = " + nativeADData.getIconUrl());
                    Log.i(SigmobAdapter.TAG, "nativeADData.getDesc() = " + nativeADData.getDesc());
                    adData.setAdLogo(nativeADData.getAdLogo());
                    // The icon is passed to the host as a URL; nothing is downloaded here.
                    adData.setIconBitmapUrl(nativeADData.getIconUrl());
                    adData.setDesc(nativeADData.getDesc());

                    // The container is built with the application context, while connectAdToView
                    // below receives the current activity.
                    final WindNativeAdContainer windContainer = new WindNativeAdContainer(SDKManager.getInstance().getApplication());
                    Log.i("SHLog", "sigmob = "+SDKManager.getInstance().getCurrentActivity());
                    // createView returns a plain FrameLayout, which renderAdView does not use. Its
                    // only job is to publish adData and the register listener.
                    nativeADData.connectAdToView(SDKManager.getInstance().getCurrentActivity(), windContainer, new WindNativeAdRender() {
                        @Override
                        public View createView(Context context, int viewType) {
                            return new FrameLayout(context);
                        }

                        @Override
                        public void renderAdView(View view, NativeADData nativeADData) {

                            // Binding is deferred: nothing below runs until the host calls
                            // registerAd with its inflated ad view and candidate click views.
                            adData.setRegisterListener(new NativeData.RegisterListener() {
                                @Override
                                public void registerAd(ViewGroup adView, List<View> clickViewList, FrameLayout.LayoutParams imageParams) {
                                    // The view is stored before the click-view search, so it is
                                    // tracked for closeMsg even when the search fails and openFail
                                    // is reported.
                                    msgArray.put(adParam.getId(),adView);
                                    int patternType = nativeADData.getAdPatternType();
                                    LogUtil.v(SigmobAdapter.TAG, "patternType  = " + patternType + "--4是video");
                                    View clickView = null;
                                    // Each candidate is searched for mix_tv_btn1, then dialog_btn,
                                    // then dialog_dy_btn, and the first hit ends the loop. For
                                    // example, if the first candidate has only dialog_btn and the
                                    // second has mix_tv_btn1, the dialog_btn of the first one
                                    // wins.
                                    for (int index = 0; index < clickViewList.size(); index++) {
                                        clickView = clickViewList.get(index).findViewById(R.id.mix_tv_btn1);
                                        if (clickView == null) {
                                            clickView = clickViewList.get(index).findViewById(R.id.dialog_btn);
                                        }
                                        if(clickView == null){
                                            clickView = clickViewList.get(index).findViewById(R.id.dialog_dy_btn);
                                        }
                                        if(clickView != null){
                                            break;
                                        }
                                    }
                                    // An empty candidate list, or no match in any candidate, ends
                                    // registration with open failure "-19", and no interaction or
                                    // media is bound.
                                    if(clickView == null){
                                        adParam.openFail("-19","clickViewList 为null");
                                        return;
                                    }
                                    List<View> clickViews = new ArrayList<>();
                                    clickViews.add(clickView);
                                    // Inside registerAd, nativeADData is the renderAdView
                                    // parameter, which shadows the outer variable of the same
                                    // name. The full candidate list and the single found button
                                    // are both passed to bindViewForInteraction.
                                    if (null != nativeADData) {
                                        // 绑定自渲染广告数据
                                        nativeADData.bindViewForInteraction(SDKManager.getInstance().getApplication(), adView, clickViewList, clickViews, null, new NativeADEventListener() {
                                            @Override
                                            public void onADExposed() {
                                                Log.d(SigmobAdapter.TAG, "onADExposed: ");
                                            }

                                            @Override
                                            public void onADClicked() {
                                                Log.d(SigmobAdapter.TAG, "onADClicked: ");
                                                // Only clicks are forwarded to the host; exposure
                                                // and status changes are only logged.
                                                adParam.onClicked();
                                            }

                                            @Override
                                            public void onADError(WindAdError windAdError) {
                                                Log.d(SigmobAdapter.TAG, "onADError error code :" + windAdError.toString());
                                                // An interaction error after binding is reported as
                                                // an open failure, not as a load failure.
                                                adParam.openFail(String.valueOf(windAdError.getErrorCode()), windAdError.getMessage());

                                            }

                                            @Override
                                            public void onADStatusChanged(String type) {
                                                Log.d(SigmobAdapter.TAG, "onADStatusChanged: "+type);
                                            }
                                        });
                                        // For video ads the host layout must contain
                                        // fl_mediaViewContainer. It is emptied first so earlier
                                        // content does not stay next to the bound media.
                                        if (patternType == 4) {
                                            ViewGroup mediaViewLayout = adView.findViewById(R.id.fl_mediaViewContainer);
                                            mediaViewLayout.removeAllViews();
                                            // The media callbacks only log, so a video error does
                                            // not change the ADParam status.
                                            nativeADData.bindMediaView(SDKManager.getInstance().getApplication(),mediaViewLayout, new NativeADData.NativeADMediaListener() {
                                                @Override
                                                public void onVideoStart() {
                                                    Log.d(SigmobAdapter.TAG, "onVideoStart: ");
                                                }

                                                @Override
                                                public void onVideoPause() {
                                                    Log.d(SigmobAdapter.TAG, "onVideoPause: ");

                                                }

                                                @Override
                                                public void onVideoResume() {
                                                    Log.d(SigmobAdapter.TAG, "onVideoResume: ");
                                                }

                                                @Override
                                                public void onVideoCompleted() {
                                                    Log.d(SigmobAdapter.TAG, "onVideoCompleted: ");
                                                }

                                                @Override
                                                public void onVideoError(WindAdError windAdError) {
                                                    Log.d(SigmobAdapter.TAG, "onVideoError: "+windAdError.toString());

                                                }

                                                @Override
                                                public void onVideoLoad() {
                                                    Log.d(SigmobAdapter.TAG, "onVideoLoad: ");


                                                }
                                            });
                                        } else {
                                            // For non-video ads the host layout's img_big receives
                                            // the ad image, which takes the place of the blank
                                            // bitmap set at load time.
                                            ImageView imageView = adView.findViewById(R.id.img_big);
                                            List<ImageView> imageViews = new ArrayList<>();
                                            imageViews.add(imageView);
                                            nativeADData.bindImageViews(SDKManager.getInstance().getApplication(),imageViews, 0);
                                        }
                                        // Runs on the container's next layout pass and removes
                                        // itself on the first call so the container is added once.
                                        // removeOnGlobalLayoutListener exists only from API 16, so
                                        // older devices keep the listener.
                                        windContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {

                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                                    windContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }

                                                // The container's current layout params are reused
                                                // with only the gravity changed to bottom and
                                                // horizontal center, then the container is added
                                                // into the host's ad view.
                                                final FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) windContainer
                                                        .getLayoutParams();
                                                imageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                                windContainer.setLayoutParams(imageParams);
                                                adView.addView(windContainer);
                                            }
                                        });
                                    }

                                }
                            });
                            // Load success is reported only here, after the SDK has rendered the
                            // ad, not directly in onFeedAdLoad.
                            adParam.setNativeDataLoadSuccess(adData);
                        }
                    });

                    // A dislike selection removes the registered view, drops its entry and marks
                    // the ad closed; show and cancel only log.
                    nativeADData.setDislikeInteractionCallback(SDKManager.getInstance().getCurrentActivity(), new NativeADData.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                            Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onShow: ");
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onSelected: "+position+":"+value+":"+enforce);
                            UIConmentUtil.removeView(msgArray.get(adParam.getId()));
                            msgArray.remove(adParam.getId());
                            adParam.setStatusClosed();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(SigmobAdapter.TAG, "SigmobMsgAgent onADExposed: ");
                        }
                    });
                } else {
                    Log.i(SigmobAdapter.TAG, "SigmobMsgAgent unifiedADData = null or unifiedADData.size() = 0");
                    // The four-argument failure variant is used here, with two empty trailing
                    // strings.
                    adParam.setStatusLoadFail("-19","unifiedADData = null or unifiedADData.size() = 0","","");
                }

            }
        });
    }
    //关闭广告，同时通知广告关闭
    public  void closeMsg(ADParam adParam) {
        Log.i(SigmobAdapter.TAG, "SigmobMsgAgent     Msg CloseMsg");
        adParam.setStatusClosed();
        UIConmentUtil.removeView(msgArray.get(adParam.getId()));
        msgArray.remove(adParam.getId());
    }

}
