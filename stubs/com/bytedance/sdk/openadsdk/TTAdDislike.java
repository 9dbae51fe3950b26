// Stand-in for Pangle's (ByteDance ad SDK) TTAdDislike: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    /** The stand-in has no dislike dialog: an ad's close view calls onSelected(0, "close", false). */
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
