/*
 * Downloads an image on a new background thread for each call and decodes it with BitmapFactory.
 * The bitmap or an error message is then reported to the listener on the main thread.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 在子线程下载图片，在主线程回调
 */
public class NewPictureLoader {

    private static final String TAG = "NewPictureLoader";
    private static NewPictureLoader instance;

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String msg);
    }

    public static NewPictureLoader getInstance() {
        if (instance == null) {
            instance = new NewPictureLoader();
        }
        return instance;
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Stays empty unless an exception is thrown, which separates a thrown error from a
                // decode that simply returned null.
                String error = "";
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                LogUtil.i(TAG, "downPictureBitmap " + url + " bitmap = " + bitmap + " " + error);
                final Bitmap result = bitmap;
                // A null decode without an exception is reported as bitmap is null; a thrown
                // exception is reported by its toString.
                final String msg = result == null && error.length() == 0 ? "bitmap is null" : error;
                // The callback is delivered through HandlerUtil on the main looper, so listeners
                // can work with views.
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two callbacks runs per call.
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFail(url, msg);
                        }
                    }
                });
            }
        }.start();
    }
}
