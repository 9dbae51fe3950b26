// Stand-in for Pangle's (ByteDance ad SDK) TTAdManager: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    /** The ads this loader delivers build their views with this context. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
