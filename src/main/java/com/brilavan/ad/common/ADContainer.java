/*
 * Wraps an Activity for ad display. Adding a view does not use the wrapped Activity; it delegates
 * to SDKManager, which places the view in the layer for its type on the current Activity.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

/**
 * 广告展示的容器：一个 Activity 和它上面的广告层
 */
public class ADContainer {

    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addADView(View view, String type) {
        SDKManager.getInstance().addADView(view, type);
    }
}
