/*
 * Declares two callbacks for native ads: DownloadListener for download progress, failure, finish
 * and install, and RegisterListener for handing shown views to the ad source.
 */
package com.brilavan.ad.nat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 原生广告数据与广告源之间的回调
 */
public class NativeData {

    public interface DownloadListener {
        void downloadActive(int progress);

        void downloadFailed(int code, String msg);

        void downloadFinished();

        void appInstalled();
    }

    public interface RegisterListener {
        void registerAd(ViewGroup viewGroup, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }
}
