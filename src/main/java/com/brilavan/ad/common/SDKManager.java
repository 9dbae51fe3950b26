/*
 * Keeps the current Activity and its Application, one full-screen FrameLayout per ad type added
 * over that Activity's content, and the native ad views shown at each position. Ad views go into
 * the layer for their type, and a layer is rebuilt when the Activity changes. Native ads are built
 * from an ADParam's native data and stored by position name, so closeYuansAD can remove them
 * later. setCurrentActivity must run before any layer or native call, because those calls use
 * currentActivity and application.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.nat.BaseNativeView;
import com.brilavan.ad.nat.NativeSplashView;
import com.brilavan.ad.nat.NewNativeMsgView;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

/**
 * 当前 Activity、广告层（每种类型一层）和展示中的原生广告
 */
public class SDKManager {

    private static final String TAG = "SDKManager";
    private static SDKManager instance;

    private Application application;
    private Activity currentActivity;
    private final HashMap<String, FrameLayout> layouts = new HashMap<>();
    private final HashMap<String, BaseNativeView> nativeViews = new HashMap<>();

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        application = activity.getApplication();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * True when there is no Activity or the current one is finishing.
     */
    public boolean isBannerActivityChanged() {
        return currentActivity == null || currentActivity.isFinishing();
    }

    /**
     * 当前 Activity 上该类型的广告层
     */
    public ViewGroup getLayout(String type) {
        FrameLayout layout = layouts.get(type);
        // A cached layer that belongs to another Activity is detached and replaced, so each type
        // keeps one layer on the current Activity.
        if (layout == null || layout.getContext() != currentActivity) {
            // removeView accepts null, so the first call for a type passes through here
            // harmlessly.
            UIConmentUtil.removeView(layout);
            layout = new FrameLayout(currentActivity);
            currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(type, layout);
        }
        return layout;
    }

    public void addADView(View view, String type) {
        // Detaching first lets a view that already has a parent be moved, since addView throws for
        // a child that still has a parent.
        UIConmentUtil.removeView(view);
        if ("banner".equals(type)) {
            // banner 放在底部居中
            getLayout(type).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            return;
        }
        getLayout(type).addView(view);
    }

    /**
     * 用原生数据展示广告：msg 用 NewNativeMsgView，natSplash 用 NativeSplashView
     */
    public void openNativeAd(ADParam adParam, ADContainer adContainer) {
        if (adParam.getNativeData() == null) {
            adParam.openFail("", "native data is null");
            return;
        }
        BaseNativeView view;
        // natSplash gets a splash view shown through the container; every other type gets a
        // message view.
        if ("natSplash".equals(adParam.getType())) {
            NativeSplashView splashView = new NativeSplashView(currentActivity, adParam.getNativeData());
            splashView.showAd(adParam, adContainer);
            view = splashView;
        } else {
            NewNativeMsgView msgView = new NewNativeMsgView(currentActivity, adParam.getNativeData());
            int width = adParam.getIntValue("width");
            if (width <= 0) {
                // Without a positive width parameter, the shorter screen side is used: a 1080x2340
                // screen gives 1080. The same value is passed as the height, so the view is
                // square.
                width = Math.min(application.getResources().getDisplayMetrics().widthPixels, application.getResources().getDisplayMetrics().heightPixels);
            }
            // Negative or missing x and y become 0.
            msgView.showAd(adParam, width, width, Math.max(adParam.getIntValue("x"), 0), Math.max(adParam.getIntValue("y"), 0));
            view = msgView;
        }
        nativeViews.put(adParam.getPositionName(), view);
    }

    /**
     * 关闭该位置上展示的原生广告
     */
    public void closeYuansAD(String positionName) {
        // The entry is removed before closing, so a second call for the same position finds
        // nothing and does nothing.
        BaseNativeView view = nativeViews.remove(positionName);
        LogUtil.i(TAG, "closeYuansAD " + positionName + " view = " + view);
        if (view != null) {
            view.closeAd();
        }
    }
}
