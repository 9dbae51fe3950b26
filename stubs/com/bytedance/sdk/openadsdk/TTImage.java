// Stand-in for Pangle's (ByteDance ad SDK) TTImage: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
