// Stand-in for Sigmob's (WindAd SDK) NativeADData: not served by any registry; only the members this app calls, plain views, no network.
package com.sigmob.windad.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.WindAdError;

import java.util.List;

public class NativeADData {

    public interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onVideoError(WindAdError error);
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int adPatternType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final Bitmap adLogo;
    private DislikeInteractionCallback dislikeCallback;
    private NativeADMediaListener mediaListener;

    NativeADData(int adPatternType, String title, String desc, String iconUrl, Bitmap adLogo) {
        this.adPatternType = adPatternType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.adLogo = adLogo;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    /** render.createView(context, patternType), adds that view to container, then render.renderAdView(view, this), synchronously. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void connectAdToView(Activity activity, WindNativeAdContainer container, WindNativeAdRender render) {
        if (container == null || render == null) {
            return;
        }
        Context context = activity != null ? activity : container.getContext();
        View view = render.createView(context, adPatternType);
        if (view != null && view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        render.renderAdView(view, this);
    }

    /** Clicks on clickable/creative views -> onADClicked; posts onADExposed; dislikeView click -> dislike onSelected(0, "close", true). */
    public void bindViewForInteraction(Context context, View adView, List<View> clickableViews, List<View> creativeViews,
                                       View dislikeView, final NativeADEventListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }
                });
            }
        };
        setClick(clickableViews, click);
        setClick(creativeViews, click);
        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dislikeCallback != null) {
                                dislikeCallback.onSelected(0, "close", true);
                            }
                        }
                    });
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADExposed();
                }
            }
        });
    }

    /** Adds a plain media view to mediaLayout and posts onVideoLoad (onVideoError if mediaLayout is null). */
    public void bindMediaView(Context context, ViewGroup mediaLayout, final NativeADMediaListener listener) {
        this.mediaListener = listener;
        if (mediaLayout == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoError(new WindAdError(600200, "media layout is null"));
                    }
                }
            });
            return;
        }
        // A plain black view stands where the SDK would play the ad's video.
        View media = new View(mediaLayout.getContext());
        media.setBackgroundColor(Color.BLACK);
        mediaLayout.addView(media, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoLoad();
                }
            }
        });
    }

    /** Posts onVideoStart to the listener given to bindMediaView. */
    public void startVideo() {
        // Only onVideoStart is ever posted. Pause, resume and completion callbacks never fire,
        // because nothing plays.
        final NativeADMediaListener listener = mediaListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        });
    }

    /** Sets a generated bitmap on each image view. */
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        if (imageViews == null) {
            return;
        }
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                // The ad's image URLs and defaultImageRes are ignored. Every view gets the same
                // light-grey bitmap instead of the ad's images.
                Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.LTGRAY);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The activity is ignored: no dislike dialog is ever shown, so onShow and onCancel are never
     * called.
     */
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    private static void setClick(List<View> views, View.OnClickListener click) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
    }
}
