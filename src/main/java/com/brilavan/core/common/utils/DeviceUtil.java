/*
 * Returns the display's current width and height in pixels as a Size, read from the context's
 * display metrics.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * 屏幕尺寸（像素）
     */
    public static Size getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
