// Stand-in for Sigmob's (WindAd SDK) WindSplashAdRequest: not served by any registry; only the members this app calls.
package com.sigmob.windad.Splash;

import java.util.Map;

public class WindSplashAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private boolean disableAutoHideAd;
    private int fetchDelay;

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public void setDisableAutoHideAd(boolean disableAutoHideAd) {
        this.disableAutoHideAd = disableAutoHideAd;
    }

    /**
     * Stored but never read, so no load timeout applies in this stub.
     */
    public void setFetchDelay(int fetchDelay) {
        this.fetchDelay = fetchDelay;
    }

    String getPlacementId() {
        return placementId;
    }

    boolean isDisableAutoHideAd() {
        return disableAutoHideAd;
    }
}
