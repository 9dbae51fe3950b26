// Stand-in for Pangle's (ByteDance ad SDK) TTFeedAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Feed ad: a TTNativeAd delivered by TTAdNative.loadFeedAd. */
public class TTFeedAd extends TTNativeAd {
    TTFeedAd(List<TTImage> imageList) {
        super(imageList);
    }
}
