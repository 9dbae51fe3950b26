/*
 * Runs a runnable on the main thread: inline when already on it, otherwise posted through a new
 * Handler on the main looper.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    /**
     * 在主线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // Only on the main thread does the runnable finish before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
