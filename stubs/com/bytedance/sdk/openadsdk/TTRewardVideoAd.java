// Stand-in for Pangle's (ByteDance ad SDK) TTRewardVideoAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Reward video. showRewardVideoAd(activity) adds a full-screen overlay and posts onAdShow; 1 s
 * later (main looper) the "video" has played through: onVideoComplete, onRewardVerify(true, 1,
 * "reward", 0, "") and a "close" view appears on the overlay; clicking it removes the overlay and
 * calls onAdClose. Clicking the overlay body reports onAdVideoBarClick. No "play again".
 */
public class TTRewardVideoAd {
    static final long VIDEO_MILLIS = 1000L;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private final Handler handler = StandIn.mainHandler();
    private final Map<String, Object> mediaExtraInfo = StandIn.newMediaExtraInfo();
    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;
    private TTAppDownloadListener downloadListener;
    private FrameLayout overlay;
    private boolean closed;

    private final Runnable playedThrough = new Runnable() {
        @Override
        public void run() {
            if (closed) {
                return;
            }
            if (listener != null) {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward", 0, "");
            }
            StandIn.addCornerButton(overlay, StandIn.CLOSE_TEXT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    };

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Kept, never called: the stand-in offers no "play again". */
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
        this.playAgainListener = listener;
    }

    /** Kept, never called: the stand-in downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public int getInteractionType() {
        return StandIn.INTERACTION_TYPE;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /** Shows the ad once; later calls are ignored. */
    public void showRewardVideoAd(Activity activity) {
        if (overlay != null || activity == null) {
            return;
        }
        overlay = StandIn.adFrame(activity, "Reward video");
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closed && listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
        StandIn.showOverlay(activity, overlay);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed && listener != null) {
                    listener.onAdShow();
                }
            }
        });
        handler.postDelayed(playedThrough, VIDEO_MILLIS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(playedThrough);
        StandIn.removeFromParent(overlay);
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
