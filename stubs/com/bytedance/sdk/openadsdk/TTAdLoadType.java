// Stand-in for Pangle's (ByteDance ad SDK) TTAdLoadType: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
