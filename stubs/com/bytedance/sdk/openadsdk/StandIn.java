// Stand-in helpers for the Pangle (ByteDance ad SDK) stand-in classes: main-looper posting and plain-view building; no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Package-private helpers shared by the stand-in ads. */
final class StandIn {
    /** Pangle's "landing page" interaction type. */
    static final int INTERACTION_TYPE = 3;
    /** Pangle's error code for a missing / wrong code id. */
    static final int ERROR_CODE_ID = 40006;
    /** Text (and content description) of the close view of express ads and video overlays. */
    static final String CLOSE_TEXT = "close";
    /** Text (and content description) of the splash skip view. */
    static final String SKIP_TEXT = "skip";

    private static final String IMAGE_FILE = "pangle_standin_ad.png";

    private StandIn() {
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    static void post(Runnable r) {
        mainHandler().post(r);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static Map<String, Object> newMediaExtraInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("request_id", UUID.randomUUID().toString());
        return info;
    }

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /** Adds a small clickable text view (close / skip) to the top-right corner of parent. */
    static TextView addCornerButton(FrameLayout parent, String text, View.OnClickListener onClick) {
        Context context = parent.getContext();
        TextView tv = label(context, text);
        tv.setContentDescription(text);
        tv.setTag(text);
        tv.setBackgroundColor(0x80000000);
        int pad = dp(context, 4);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setOnClickListener(onClick);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        parent.addView(tv, lp);
        return tv;
    }

    /** A FrameLayout with a dark background and a centred caption. */
    static FrameLayout adFrame(Context context, String caption) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(0xFF333333);
        frame.setClickable(true);
        frame.addView(label(context, caption), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return frame;
    }

    /** Adds view as a full-screen overlay on top of the activity's content. */
    static void showOverlay(Activity activity, View view) {
        removeFromParent(view);
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Runs onAttached (posted on the main looper) each time view is attached, onDetached (may be null) directly. */
    static void onAttachState(View view, final Runnable onAttached, final Runnable onDetached) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                post(onAttached);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (onDetached != null) {
                    onDetached.run();
                }
            }
        });
    }

    /** "file:" URL of a small PNG written once into the cache dir. */
    static synchronized String adImageUrl(Context context) throws IOException {
        File file = new File(context.getCacheDir(), IMAGE_FILE);
        if (!file.isFile() || file.length() == 0) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            boolean written = false;
            OutputStream out = new FileOutputStream(file);
            try {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
                bitmap.recycle();
                if (!written) {
                    file.delete();
                }
            }
            if (!written) {
                throw new IOException("could not encode the stand-in ad image");
            }
        }
        return Uri.fromFile(file).toString();
    }
}
