// Stand-in for Mintegral's (MBridge SDK) MBInterstitialHandler: not served by any registry; only the members this app calls, plain views, no network.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeConstans;

import java.util.Map;

public class MBInterstitialHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final MBridgeIds ids;
    private InterstitialListener listener;
    private boolean loaded;
    private View overlay;

    public MBInterstitialHandler(Context context, Map<String, Object> properties) {
        this.context = context;
        this.ids = new MBridgeIds(stringValue(properties, MBridgeConstans.PLACEMENT_ID),
                stringValue(properties, "unit_id"));
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** Non-empty unit id -> onInterstitialLoadSuccess, empty -> onInterstitialLoadFail (posted). */
    public void preload() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ids.getUnitId().length() > 0) {
                    loaded = true;
                    if (listener != null) {
                        listener.onInterstitialLoadSuccess(ids);
                    }
                } else {
                    loaded = false;
                    if (listener != null) {
                        listener.onInterstitialLoadFail(ids, "unit id is empty");
                    }
                }
            }
        });
    }

    /** Adds a full-screen overlay to the Activity this handler was made with. */
    public void show() {
        if (!loaded || !(context instanceof Activity)) {
            final String msg = !loaded ? "interstitial is not loaded" : "context is not an Activity";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialShowFail(ids, msg);
                    }
                }
            });
            return;
        }
        // Each show uses up the load, so a second show needs another preload. This stub only adds
        // a dark overlay on the Activity, while the Mintegral SDK displays the fetched
        // interstitial creative.
        loaded = false;
        Activity activity = (Activity) context;
        final FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.argb(200, 0, 0, 0));
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only reports onInterstitialAdClick and opens nothing, whereas a real ad
                // click leads to the advertiser's page.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInterstitialAdClick(ids);
                        }
                    }
                });
            }
        });
        TextView body = new TextView(activity);
        body.setText("ad");
        body.setTextColor(Color.WHITE);
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("close");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlay != root) {
                    return;
                }
                overlay = null;
                if (root.getParent() instanceof ViewGroup) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInterstitialClosed(ids);
                        }
                    }
                });
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        overlay = root;
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShowSuccess(ids);
                }
            }
        });
    }

    private static String stringValue(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
