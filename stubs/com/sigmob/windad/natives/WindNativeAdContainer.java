// Stand-in for Sigmob's (WindAd SDK) WindNativeAdContainer: not served by any registry; a plain FrameLayout.
package com.sigmob.windad.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WindNativeAdContainer extends FrameLayout {
    public WindNativeAdContainer(Context context) {
        super(context);
    }
}
