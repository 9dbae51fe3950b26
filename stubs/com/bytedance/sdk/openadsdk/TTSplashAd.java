// Stand-in for Pangle's (ByteDance ad SDK) TTSplashAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Splash ad. onAdShow is posted when the splash view is attached to a window; 3 s later
 * onAdTimeOver, unless the "skip" view was clicked first (onAdSkip) or the view was detached.
 * Clicking the splash view reports onAdClicked.
 */
public class TTSplashAd {
    static final long COUNTDOWN_MILLIS = 3000L;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler handler = StandIn.mainHandler();
    private final FrameLayout view;
    private final Map<String, Object> mediaExtraInfo = StandIn.newMediaExtraInfo();
    private AdInteractionListener listener;
    private boolean shown;
    private boolean finished;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                finished = true;
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        }
    };

    TTSplashAd(Context context) {
        view = StandIn.adFrame(context, "Splash ad");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, StandIn.INTERACTION_TYPE);
                }
            }
        });
        StandIn.addCornerButton(view, StandIn.SKIP_TEXT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    finished = true;
                    handler.removeCallbacks(timeOver);
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                }
            }
        });
        StandIn.onAttachState(view, new Runnable() {
            @Override
            public void run() {
                if (!shown && !finished && view.isAttachedToWindow()) {
                    shown = true;
                    if (listener != null) {
                        listener.onAdShow(view, StandIn.INTERACTION_TYPE);
                    }
                    handler.postDelayed(timeOver, COUNTDOWN_MILLIS);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return StandIn.INTERACTION_TYPE;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
