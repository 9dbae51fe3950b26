// Stand-in for Sigmob's (WindAd SDK) WindNativeAdRequest: not served by any registry; only the members this app calls.
package com.sigmob.windad.natives;

import java.util.Map;

public class WindNativeAdRequest {
    private final String placementId;
    private final int adCount;

    public WindNativeAdRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    String getPlacementId() {
        return placementId;
    }

    int getAdCount() {
        return adCount;
    }
}
