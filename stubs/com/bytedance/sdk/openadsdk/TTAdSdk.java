// Stand-in for Pangle's (ByteDance ad SDK) TTAdSdk: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean started;

    private TTAdSdk() {
    }

    /** Records that the SDK is started (needs a context and a non-empty app id). */
    public static void init(Context context, String appId) {
        started = context != null && appId != null && appId.trim().length() > 0;
    }

    /** Whether init(...) was called with a context and a non-empty app id. */
    public static boolean isInitSuccess() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
