/*
 * Singleton that reports screen orientation from the application's current configuration and
 * builds the plain white view placed under the splash ad.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import com.brilavan.ad.common.SDKManager;

public class ConfigVigame {

    private static ConfigVigame instance;

    public static ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    /**
     * 0 横屏，1 竖屏
     */
    public int getScreenOrientation() {
        int orientation = SDKManager.getInstance().getApplication().getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined, maps to 1.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    /**
     * 闪屏广告下面的底图
     */
    public View createSplashView(Activity activity, boolean showText) {
        // A bare View with no size of its own, so the caller's layout decides how much of the
        // screen it covers.
        View view = new View(activity);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }
}
