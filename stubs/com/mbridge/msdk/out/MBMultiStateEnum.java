// Stand-in for Mintegral's (MBridge SDK) MBMultiStateEnum: not served by any registry; only the constants this app uses.
package com.mbridge.msdk.out;

public enum MBMultiStateEnum {
    positive,
    negative
}
