// Stand-in for Mintegral's (MBridge SDK) MBridgeConstans: not served by any registry; only the key this app uses.
package com.mbridge.msdk;

public final class MBridgeConstans {
    /** Key of the placement id in the properties map given to MBInterstitialHandler. */
    public static final String PLACEMENT_ID = "placement_id";

    private MBridgeConstans() {
    }
}
