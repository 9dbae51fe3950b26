// Stand-in for Sigmob's (WindAd SDK) WindSplashAD: not served by any registry; only the members this app calls, plain views, no network.
package com.sigmob.windad.Splash;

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

import com.sigmob.windad.WindAdError;

public class WindSplashAD {
    /** Time after present until the splash closes by itself. */
    static final long COUNTDOWN_MS = 3000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private boolean loaded;
    private boolean presented;
    private boolean closed;
    private View splashView;
    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    /** Non-empty placement id -> onSplashAdSuccessLoad, else onSplashAdFailToLoad (posted). */
    public void loadAdOnly() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishLoad();
            }
        });
    }

    /** Loads as loadAdOnly does, then (on success) shows into container as showAd does. */
    public void loadAdAndShow(final ViewGroup container) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finishLoad()) {
                    showAd(container);
                }
            }
        });
    }

    public boolean isReady() {
        return loaded && !presented;
    }

    /** Adds the splash view (ad body + "skip") to container, posts onSplashAdSuccessPresent and starts the 3 s countdown. */
    public void showAd(ViewGroup container) {
        if (!loaded || presented || container == null) {
            final String msg = !loaded ? "splash ad is not loaded" : presented ? "splash ad already shown" : "container is null";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSplashAdFailToLoad(new WindAdError(600100, msg), placementId());
                    }
                }
            });
            return;
        }
        presented = true;
        // The view is a plain white frame with "ad" and "skip" text, not a fetched creative.
        splashView = createSplashView(container.getContext());
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdSuccessPresent();
                }
            }
        });
        mainHandler.postDelayed(countdown, COUNTDOWN_MS);
    }

    private boolean finishLoad() {
        String placementId = placementId();
        if (placementId.length() > 0) {
            loaded = true;
            if (listener != null) {
                listener.onSplashAdSuccessLoad();
            }
            return true;
        }
        loaded = false;
        if (listener != null) {
            listener.onSplashAdFailToLoad(new WindAdError(600000, "placement id is empty"), placementId);
        }
        return false;
    }

    private View createSplashView(Context context) {
        Context ctx = context != null ? context : activity;
        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.WHITE);
        // A click only posts onSplashAdClicked and opens nothing, whereas a real ad click leads to
        // the advertiser's page.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closed) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdClicked();
                        }
                    }
                });
            }
        });
        TextView body = new TextView(ctx);
        body.setText("ad");
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView skip = new TextView(ctx);
        skip.setText("skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    /** Skip or countdown: onSplashClosed once; removes the splash view unless auto-hide is disabled. */
    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        mainHandler.removeCallbacks(countdown);
        if ((request == null || !request.isDisableAutoHideAd()) && splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashClosed();
                }
            }
        });
    }

    private String placementId() {
        String id = request == null ? null : request.getPlacementId();
        return id == null ? "" : id;
    }
}
