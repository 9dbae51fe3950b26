/*
 * Feeds an Activity's lifecycle callbacks into its own LifecycleRegistry, so the owner passed in
 * can serve getLifecycle, and drives the SDK singletons alongside. onCreate initialises
 * CoreManager with the activity, makes it SDKManager's current activity and may open a launch
 * splash chosen from MmChnlConfig.txt. Resume, pause and destroy are also passed to
 * MVNativeAdvancedAgent. Each method must be called from the matching Activity callback, so the
 * registry's state moves forward in order.
 */
package com.brilavan.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.ad.headline.HeadlineSplash;
import com.ad.headline.HeadlineSplashAd;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.norneVio.ADAgents.MVNativeAdvancedAgent;
import com.norneVio.ADAgents.SigmobSplashAgent;

/**
 * 把 Activity 的生命周期交给 LifecycleRegistry 和 SDK
 */
public class LifecycleManager {

    private static final String TAG = "LifecycleManager";
    private final LifecycleRegistry registry;

    public LifecycleManager(LifecycleOwner owner) {
        registry = new LifecycleRegistry(owner);
    }

    public Lifecycle getLifecycle() {
        return registry;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // CoreManager.init has to come before openLaunchSplash, because MmChnlManager opens its
        // asset file through CoreManager's context on its first lookup.
        CoreManager.getInstance().init(activity);
        SDKManager.getInstance().setCurrentActivity(activity);
        openLaunchSplash();
    }

    /**
     * 启动闪屏：配置文件里的 splash_agent，没有配置时不开
     */
    private void openLaunchSplash() {
        String agent = MmChnlManager.getValueForKey("splash_agent");
        String code = MmChnlManager.getValueForKey("splash_code");
        String appId = MmChnlManager.getValueForKey("splash_appid");
        String appKey = MmChnlManager.getValueForKey("splash_appkey");
        LogUtil.i(TAG, "launch splash: " + agent + " " + code);
        // Only these three agent values open a splash; an empty or unknown splash_agent opens
        // none. headlineNative passes an empty string where the others pass splash_appkey.
        if ("headline".equals(agent)) {
            HeadlineSplash.getInstance().openSplash(code, appId, appKey);
        } else if ("headlineNative".equals(agent)) {
            HeadlineSplashAd.getInstance().showSplash(code, appId, "");
        } else if ("sigmob".equals(agent)) {
            SigmobSplashAgent.getInstance().openSplash(code, appId, appKey);
        }
    }

    public void onStart() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    public void onResume(Activity activity) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // This is set again on every resume, so SDKManager tracks whichever activity is in front.
        SDKManager.getInstance().setCurrentActivity(activity);
        MVNativeAdvancedAgent.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        MVNativeAdvancedAgent.getInstance().onPause();
    }

    public void onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    public void onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        MVNativeAdvancedAgent.getInstance().onDestroy();
    }

    // 返回键由游戏处理（onKeyDown / onKeyUp）
    public void onBackPressed() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
