/*
 * Small view helpers: detach a view from its parent, and tell whether the screen is in portrait
 * orientation.
 */
package com.brilavan.core.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {

    /**
     * 把 view 从它的父布局中移除
     */
    public static void removeView(View view) {
        // A null view, or one without a ViewGroup parent, is left unchanged.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isScreenPortrait(Context context) {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
