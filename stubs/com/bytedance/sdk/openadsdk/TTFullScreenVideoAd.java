// Stand-in for Pangle's (ByteDance ad SDK) TTFullScreenVideoAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Full-screen video. showFullScreenVideoAd(activity) adds a full-screen overlay with a "close" view
 * and posts onAdShow; 1 s later (main looper) onVideoComplete. Clicking close removes the overlay
 * and calls onAdClose (preceded by onSkippedVideo if the video had not completed). Clicking the
 * overlay body reports onAdVideoBarClick.
 */
public class TTFullScreenVideoAd {
    static final long VIDEO_MILLIS = 1000L;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler handler = StandIn.mainHandler();
    private final Map<String, Object> mediaExtraInfo = StandIn.newMediaExtraInfo();
    private FullScreenVideoAdInteractionListener listener;
    private FrameLayout overlay;
    private boolean completed;
    private boolean closed;

    private final Runnable playedThrough = new Runnable() {
        @Override
        public void run() {
            if (!closed) {
                completed = true;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        }
    };

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /** Shows the ad once; later calls are ignored. */
    public void showFullScreenVideoAd(Activity activity) {
        if (overlay != null || activity == null) {
            return;
        }
        overlay = StandIn.adFrame(activity, "Full-screen video");
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closed && listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
        StandIn.addCornerButton(overlay, StandIn.CLOSE_TEXT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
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
        // Completion comes after a fixed 1 s here, whereas Pangle reports it when the real video
        // ends.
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
            if (!completed) {
                listener.onSkippedVideo();
            }
            listener.onAdClose();
        }
    }
}
