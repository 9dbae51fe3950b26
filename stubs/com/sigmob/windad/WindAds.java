// Stand-in for Sigmob's (WindAd SDK) WindAds: not served by any registry; only the members this app calls, no network.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static WindAds sharedAds;

    private WindAds() {
    }

    public static synchronized WindAds sharedAds() {
        if (sharedAds == null) {
            sharedAds = new WindAds();
        }
        return sharedAds;
    }

    /** Nothing is started: ads are made locally. */
    public boolean startWithOptions(Context context, WindAdOptions options) {
        return options != null;
    }
}
