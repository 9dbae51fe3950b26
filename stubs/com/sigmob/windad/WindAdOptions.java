// Stand-in for Sigmob's (WindAd SDK) WindAdOptions: not served by any registry; only the members this app calls.
package com.sigmob.windad;

public class WindAdOptions {

    /**
     * All three arguments are dropped here, while the SDK's options carry the app id and key that
     * startWithOptions uses.
     */
    public WindAdOptions(String appId, String appKey, boolean usePersonalized) {
    }
}
