// Stand-in for Pangle's (ByteDance ad SDK) TTNativeAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Self-rendered native ad: the app draws getImageList() itself and registers its views;
 * onAdShow is posted on registration, clicks on clickView report onAdClicked.
 */
public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final List<TTImage> imageList;

    TTNativeAd(List<TTImage> imageList) {
        this.imageList = imageList;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        final TTNativeAd ad = this;
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, ad);
                }
            });
        }
        // Posted at once without a visibility check; Pangle waits until the ad is actually
        // displayed.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(ad);
            }
        });
    }
}
