// Stand-in for Sigmob's (WindAd SDK) WindNativeUnifiedAd: not served by any registry; only the members this app calls, no network.
// Ads are picture ads (pattern 1).
package com.sigmob.windad.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;

import java.util.ArrayList;
import java.util.List;

public class WindNativeUnifiedAd {
    static final int PATTERN_PICTURE = 1;

    public interface NativeAdLoadListener {
        void onError(WindAdError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final WindNativeAdRequest request;
    private final List<NativeADData> dataList = new ArrayList<NativeADData>();

    public WindNativeUnifiedAd(Context context, WindNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    /** Non-empty placement id -> adCount ads then onFeedAdLoad; empty -> onError (posted). */
    public void loadAd(final NativeAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String placementId = request == null ? null : request.getPlacementId();
                if (placementId == null || placementId.length() == 0) {
                    if (listener != null) {
                        listener.onError(new WindAdError(600000, "placement id is empty"), placementId);
                    }
                    return;
                }
                int count = Math.max(1, request.getAdCount());
                dataList.clear();
                for (int i = 0; i < count; i++) {
                    Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
                    logo.eraseColor(Color.GRAY);
                    dataList.add(new NativeADData(PATTERN_PICTURE, "Ad title " + (i + 1), "Ad description " + (i + 1),
                            "https://example.invalid/icon" + (i + 1) + ".png", logo));
                }
                if (listener != null) {
                    listener.onFeedAdLoad(placementId);
                }
            }
        });
    }

    public List<NativeADData> getNativeADDataList() {
        return new ArrayList<NativeADData>(dataList);
    }
}
