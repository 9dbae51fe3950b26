// Stand-in for Pangle's (ByteDance ad SDK) TTAppDownloadListener: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

/** Accepted and kept by the ads; the stand-in never downloads anything, so it is never called. */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
