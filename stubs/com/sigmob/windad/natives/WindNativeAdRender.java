// Stand-in for Sigmob's (WindAd SDK) WindNativeAdRender: not served by any registry; only the members this app implements.
package com.sigmob.windad.natives;

import android.content.Context;
import android.view.View;

public interface WindNativeAdRender<T extends NativeADData> {
    View createView(Context context, int adPatternType);

    void renderAdView(View view, T nativeADData);
}
