// Stand-in for Pangle's (ByteDance ad SDK) TTAdNative: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad loader. Every load answers on the main looper: one ad for a non-empty code id,
 * onError(40006, "code id is empty") otherwise. Ad views are built with the context given here.
 */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    /** Callback shape shared by all listeners for the code id check. */
    private interface ErrorSink {
        void onError(int code, String message);
    }

    /** Posts deliver on the main looper, or onError there if the code id is empty. */
    private static void answer(AdSlot slot, final ErrorSink errors, final Runnable deliver) {
        final boolean noCodeId = slot == null || StandIn.isEmpty(slot.getCodeId());
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (noCodeId) {
                    errors.onError(StandIn.ERROR_CODE_ID, "code id is empty");
                } else {
                    deliver.run();
                }
            }
        });
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final int kind) {
        answer(slot, new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // This stub always delivers exactly one ad, whatever setAdCount asked for; Pangle
                // can return several.
                List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                ads.add(new TTNativeExpressAd(context, slot, kind));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    /** Express banner: one TTNativeExpressAd; render() gives its view, whose close view calls the dislike callback. */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_BANNER);
    }

    /** Native express ("msg") ad: like a banner. */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_NATIVE);
    }

    /** Express interstitial: show it with TTNativeExpressAd.showInteractionExpressAd(activity). */
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, TTNativeExpressAd.KIND_INTERSTITIAL);
    }

    /** The timeout is ignored: the stand-in answers at once (never onTimeout). */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        answer(slot, new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    /** One TTFeedAd whose image is a small PNG in the cache dir (onError(-1, ...) if it cannot be written). */
    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        answer(slot, new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    url = StandIn.adImageUrl(context);
                } catch (IOException e) {
                    listener.onError(-1, "stand-in could not write its ad image: " + e.getMessage());
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<TTFeedAd>();
                ads.add(new TTFeedAd(Collections.singletonList(new TTImage(url))));
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /** onRewardVideoAdLoad(ad), then (posted again) onRewardVideoCached(ad); the no-arg onRewardVideoCached() is never called. */
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                final TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached(ad);
                    }
                });
            }
        });
    }

    /** onFullScreenVideoAdLoad(ad), then (posted again) onFullScreenVideoCached(ad); the no-arg one is never called. */
    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, new ErrorSink() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                final TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached(ad);
                    }
                });
            }
        });
    }
}
