/*
 * Shows a full-screen splash ad from the TTAdSdk in one of two ways. openSplash finds or builds
 * the splash layout in the current activity, starts SDK setup and loads an ad, and loadSplashAd
 * hands the loaded ad to showSplashAd. openSplashAd instead takes an ad that is already loaded,
 * together with an ADParam, and shows it inside an ADContainer. Both ways share this singleton's
 * fields: adParam decides whether callbacks report to the param or through ADParam.splashTrack
 * with splashId, and adShown and closedNormally record how far the ad got. Teardown is posted to
 * the handler, either by dismissSplash, which removes rootView, or by closeSplash, which removes
 * the view stored in rootViews for that param's id.
 */
package com.ad.headline;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.mediation.ad.headline.R;

public class HeadlineSplash {

    private static HeadlineSplash instance;

    /**
     * The constructor stores itself as the shared instance, so each new construction replaces what
     * getInstance returns.
     */
    public HeadlineSplash() {
        instance = this;
    }

    /**
     * Builds the instance lazily and relies on the constructor to assign the static field before
     * it is returned.
     */
    public static HeadlineSplash getInstance() {
        if (instance == null) {
            new HeadlineSplash();
        }
        return instance;
    }


    private ADParam adParam = null;
    private FrameLayout splashContainer;
    private RelativeLayout rootView = null;
    /**
     * Set to true by either open method and cleared only when a posted close or dismiss runnable
     * runs.
     */
    public boolean opened = false;
    private String splashId = "";
    /**
     * Set by onAdShow and reset by each teardown, so openSuccess is reported only for an ad that
     * actually reached the screen.
     */
    private boolean adShown = false;
    /**
     * Starts true, is cleared on show and on time-over, and is set back to true only on skip; the
     * watchdog in onAdShow reads it.
     */
    private boolean closedNormally = true;
    /**
     * Maps a param id to the root view added for it in openSplashAd, so closeSplash can remove the
     * right view even after rootView has been reassigned.
     */
    private SparseArray<ViewGroup> rootViews = new SparseArray<>();
    private SparseArray<String> skipReasons = new SparseArray<>();

    private void showSplashAd(TTSplashAd ad) {
        // A null ad, or a rootView already cleared by an earlier dismiss, leads to teardown
        // instead of showing.
        if (ad == null || rootView == null) {
            LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash addSplashAD:" + (ad == null) + (rootView == null));
            dismissSplash();
            return;
        }
        View view = ad.getSplashView();
        // Removes earlier children, such as the placeholder view added by openSplash, so that only
        // the ad view remains.
        splashContainer.removeAllViews();
        //将SplashView视图添加到自定义区域的ViewGroup中
        splashContainer.addView(view);
        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash onAdClicked");
                if (adParam != null) {
                    adParam.onClicked();
                } else {
                    ADParam.splashTrack("headline", ADParam.EVENTStatus.CLICKED, splashId);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash onAdShow");
                adShown = true;
                closedNormally = false;
                if (adParam != null) {
                    adParam.onADShow();
                    // Acts as a watchdog: 6000 ms after the ad is shown, a still-open splash is
                    // closed by force. A skip sets closedNormally to true, and a finished
                    // closeSplash resets adShown, so either one makes this check do nothing.
                    HandlerUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adShown && !closedNormally && adParam != null) {
                                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash 闪屏未正常关闭");
                                closeSplash(adParam);
                            }
                        }
                    }, 6000);
                } else {
                    ADParam.splashTrack("headline", ADParam.EVENTStatus.SHOW, splashId);
                }
            }

            @Override
            public void onAdSkip() {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash onAdSkip");
                if (adParam != null) {
                    // closedNormally is set after closeSplash returns, but closeSplash only posts
                    // its work, so the flag is already true before the watchdog or the close runs.
                    adParam.openSuccess();
                    closeSplash(adParam);
                    skipReasons.put(adParam.getId(), "onAdSkip");
                    closedNormally = true;
                } else {
                    // A launch splash has no param, so it is torn down through rootView by
                    // dismissSplash.
                    dismissSplash();
                }
            }

            @Override
            public void onAdTimeOver() {
                closedNormally = false;
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash onAdTimeOver");
                if (adParam != null) {
                    adParam.openSuccess();
                    closeSplash(adParam);
                } else {
                    dismissSplash();
                }
            }
        });
    }

    private void loadSplashAd(String id, Activity activity) {
        // Landscape asks for a 1920x1080 image; every other orientation value, including
        // undefined, falls through to a vertical 1080x1920 request.
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        AdSlot.Builder builder = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(id)
                .setSupportDeepLink(true);
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏显示
            builder.setOrientation(TTAdConstant.HORIZONTAL)
                    .setImageAcceptedSize(1920, 1080);
        } else {
            //竖屏显示
            builder.setOrientation(TTAdConstant.VERTICAL)
                    .setImageAcceptedSize(1080, 1920);
        }
        AdSlot adSlot = builder.build();
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash 开始请求开屏广告");
        // The native loader is created from the activity passed in, which openSplash takes from
        // the current activity.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            //请求广告失败的回调
            @Override
            public void onError(int code, String message) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash message=" + message + ",code=" + code);
                // Load results are tracked through splashTrack only when no ADParam is present,
                // which is the launch-splash case.
                if (adParam == null) {
                    ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADFAIL, splashId);
                }
                dismissSplash();
            }

            //广告加载成功的回调
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash 开屏广告请求成功" + ttSplashAd.getInteractionType());
                if (adParam == null) {
                    ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADSUCC, splashId);
                }
                showSplashAd(ttSplashAd);
            }

            //开屏广告加载超时的回调
            @Override
            public void onTimeout() {
                if (adParam == null) {
                    ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADFAIL, splashId);
                }
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash 开屏广告加载超时");
                dismissSplash();
            }

        }, 5000);
    }

    void openSplashAd(ADContainer container, final TTSplashAd ad, final ADParam param) {
        // A root view left over from an earlier open is detached, and the param it belonged to is
        // marked closed, before adParam is replaced.
        if (rootView != null) {
            ViewGroup v = (ViewGroup) rootView.getParent();
            if (v != null) {
                v.removeView(rootView);
            }
            rootView = null;
            if (adParam != null) {
                adParam.setStatusClosed();
            }
        }
        opened = true;
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash openSplash - ad&param");
        adParam = param;
        adShown = false;

        // Inflated with the application context and added to the container under the "splash" key.
        rootView = (RelativeLayout) View.inflate(SDKManager.getInstance().getApplication(), R.layout.activity_splash_headline, null);
        container.addADView(rootView, "splash");
        splashContainer = rootView.findViewById(R.id.splash_container);
        rootView.setVisibility(View.VISIBLE);
        splashContainer.setVisibility(View.VISIBLE);
        // Stored by param id; a second open with the same id overwrites the entry, so only the
        // newest view can be found by closeSplash.
        rootViews.put(adParam.getId(),rootView);
        showSplashAd(ad);
    }

    public void closeSplash(final ADParam param) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The view is looked up by the param's id, not taken from rootView, so closing one
                // param does not detach another's view.
                ViewGroup root = rootViews.get(param.getId());
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash mRootView为空" + (root == null));
                if (root != null) {
                    ViewGroup v = (ViewGroup) root.getParent();
                    if (v != null) {
                        v.removeView(root);
                    }
                    rootViews.remove(param.getId());
                }
                opened = false;
                if (param != null) {
                    // openSuccess is reported only if onAdShow fired before this posted runnable
                    // ran.
                    if (adShown) param.openSuccess();
                    param.setStatusClosed();
                }
                adShown = false;
            }
        });
    }

    public void openSplash(String id, String appId, String appKey) {
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash openSplash - id = " + id + " appId = " + appId);
        // splashId is the id used for splashTrack events while no ADParam is set.
        splashId = id;
        // 启动闪屏没有 ADParam，不沿用上一次带参数闪屏的
        adParam = null;
        opened = true;
        adShown = false;
        // Reuses a splash layout already in the activity; otherwise it inflates one and adds it to
        // the "splash" layout, filling its parent.
        rootView = SDKManager.getInstance().getCurrentActivity().findViewById(R.id.headline_splash_layout);
        if (rootView == null) {
            rootView = (RelativeLayout) View.inflate(SDKManager.getInstance().getCurrentActivity(), R.layout.activity_splash_headline, null);
            SDKManager.getInstance().getLayout("splash").addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        splashContainer = rootView.findViewById(R.id.splash_container);
        // The placeholder view from ConfigVigame stays visible until showSplashAd clears the
        // container for the ad.
        View adView = ConfigVigame.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
        if (adView != null) {
            splashContainer.addView(adView);
        }
        splashContainer.setVisibility(View.VISIBLE);
        // Swallows clicks so they don't reach the views beneath the splash
        splashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.setVisibility(View.VISIBLE);
        // SDK setup with appId is requested before the load is started.
        HeadlineManager.getInstance().initSdk(appId);
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineSplash HeadLineSplashActivity00000000000");
        loadSplashAd(id, SDKManager.getInstance().getCurrentActivity());
    }

    /**
     * Works on rootView and adParam as they are when the posted runnable runs, not when it was
     * posted, so a newer open that happens in between would be torn down instead.
     */
    public void dismissSplash() {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    ViewGroup v = (ViewGroup) rootView.getParent();
                    if (v != null) {
                        v.removeView(rootView);
                    }
                    rootView = null;
                }
                opened = false;
                if (adParam != null) {
                    if (adShown) adParam.openSuccess();
                    adParam.setStatusClosed();
                }
                adShown = false;
            }
        });
    }
}
