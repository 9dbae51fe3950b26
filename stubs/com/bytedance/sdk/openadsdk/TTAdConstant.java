// Stand-in for Pangle's (ByteDance ad SDK) TTAdConstant: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;
}
