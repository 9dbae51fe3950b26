// Stand-in for Sigmob's (WindAd SDK) WindAdOptions: not served by any registry; only the members this app calls.
package com.sigmob.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;
    private final boolean usePersonalized;

    public WindAdOptions(String appId, String appKey, boolean usePersonalized) {
        this.appId = appId;
        this.appKey = appKey;
        this.usePersonalized = usePersonalized;
    }

    public String getAppId() {
        return appId;
    }


    public boolean isUsePersonalized() {
        return usePersonalized;
    }
}
