// Stand-in for Mintegral's (MBridge SDK) MBNativeAdvancedHandler: not served by any registry; only the members this app calls, plain views, no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MBNativeAdvancedHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    /** RelativeLayout (like the real MBNativeAdvancedView) so callers may give its children RelativeLayout params. */
    private final RelativeLayout adViewGroup;
    private NativeAdvancedAdListener listener;
    private View adView;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean attached;
    private int width;
    private int height;
    private MBMultiStateEnum closeButtonState = MBMultiStateEnum.positive;
    private int playMuteState;
    private int autoLoopPlay;

    public MBNativeAdvancedHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.adViewGroup = new RelativeLayout(context);
        this.adViewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                maybeLogImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
    }

    public void setNativeViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Stored but never read: no close button is drawn, so onClose is never called.
     */
    public void setCloseButtonState(MBMultiStateEnum state) {
        this.closeButtonState = state;
    }

    /**
     * Stored only: this stub plays no video, so the mute and loop settings have no effect.
     */
    public void setPlayMuteState(int state) {
        this.playMuteState = state;
    }

    public void autoLoopPlay(int state) {
        this.autoLoopPlay = state;
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    /** Non-empty unit id -> ad view at index 0 of the ad view group + onLoadSuccessed; empty -> onLoadFailed (posted). */
    public void load() {
        if (ids.getUnitId().length() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadFailed(ids, "unit id is empty");
                    }
                }
            });
            return;
        }
        if (adView == null) {
            TextView view = new TextView(adViewGroup.getContext());
            view.setText("ad");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only posts onClick and opens nothing, so onLeaveApp is never called.
                    // A real ad click leads to the advertiser's page.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClick(ids);
                            }
                        }
                    });
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
            adViewGroup.addView(view, 0, params);
            adView = view;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onLoadSuccessed(ids);
                }
                maybeLogImpression();
            }
        });
    }

    /** onLogImpression once, when the ad is loaded and the ad view group is attached to a window. */
    private void maybeLogImpression() {
        if (impressionLogged || !loaded || !attached) {
            return;
        }
        impressionLogged = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogImpression(ids);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Detaches the listener; no further callbacks are delivered. */
    public void release() {
        listener = null;
    }

    public void onDestroy() {
        release();
    }
}
