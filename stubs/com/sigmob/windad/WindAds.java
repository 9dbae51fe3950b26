// Stand-in for Sigmob's (WindAd SDK) WindAds: not served by any registry; only the members this app calls, no network.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static WindAds sharedAds;
    private WindAdOptions options;

    private WindAds() {
    }

    public static synchronized WindAds sharedAds() {
        if (sharedAds == null) {
            sharedAds = new WindAds();
        }
        return sharedAds;
    }

    /** Records the options; nothing is started. */
    public boolean startWithOptions(Context context, WindAdOptions options) {
        this.options = options;
        return options != null;
    }

    /** The options last given to startWithOptions (null before). */
    public WindAdOptions getOptions() {
        return options;
    }
}
