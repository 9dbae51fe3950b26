// Stand-in for Pangle's (ByteDance ad SDK) TTNativeExpressAd: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Express (template) ad: banner, native "msg" or interstitial. render() posts onRenderSuccess with
 * the ad's view; onAdShow is posted once, when the view is attached to a window (banner / msg) or
 * shown with showInteractionExpressAd (interstitial). Clicking the view reports onAdClicked; its
 * "close" view calls the dislike callback's onSelected(0, "close", false) (interstitial: instead
 * removes the overlay and calls AdInteractionListener.onAdDismiss()).
 */
public class TTNativeExpressAd {
    static final int KIND_BANNER = 0;
    static final int KIND_NATIVE = 1;
    static final int KIND_INTERSTITIAL = 2;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Interstitial listener: onAdDismiss() when its close view is clicked. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final int kind;
    private final float widthDp;
    private final float heightDp;
    private final FrameLayout view;
    private final Map<String, Object> mediaExtraInfo = StandIn.newMediaExtraInfo();
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot slot, int kind) {
        this.kind = kind;
        boolean interstitial = kind == KIND_INTERSTITIAL;
        widthDp = slot.expressWidthDp > 0 ? slot.expressWidthDp : (interstitial ? 300 : 320);
        heightDp = slot.expressHeightDp > 0 ? slot.expressHeightDp : (interstitial ? 450 : 50);
        view = StandIn.adFrame(context, interstitial ? "Interstitial ad" : kind == KIND_NATIVE ? "Native ad" : "Banner ad");
        view.setMinimumWidth(StandIn.dp(context, widthDp));
        view.setMinimumHeight(StandIn.dp(context, heightDp));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, StandIn.INTERACTION_TYPE);
                }
            }
        });
        StandIn.addCornerButton(view, StandIn.CLOSE_TEXT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
        if (!interstitial) {
            StandIn.onAttachState(view, new Runnable() {
                @Override
                public void run() {
                    reportShow();
                }
            }, null);
        }
    }

    private void reportShow() {
        if (!shown && listener != null) {
            shown = true;
            listener.onAdShow(view, StandIn.INTERACTION_TYPE);
        }
    }

    private void onCloseClicked() {
        if (kind == KIND_INTERSTITIAL) {
            StandIn.removeFromParent(view);
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
            return;
        }
        if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, "close", false);
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is ignored because this stub has no dislike dialog, unlike Pangle, which
        // shows one there.
        this.dislikeCallback = callback;
    }

    /** Posts onRenderSuccess(view, width dp, height dp) on the main looper. */
    public void render() {
        // This stub never calls onRenderFail; Pangle calls it when the template cannot be
        // rendered.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(view, widthDp, heightDp);
                }
            }
        });
    }

    /** Adds the ad view as a full-screen overlay on the activity and posts onAdShow. */
    public void showInteractionExpressAd(Activity activity) {
        if (activity == null) {
            return;
        }
        StandIn.showOverlay(activity, view);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                reportShow();
            }
        });
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
