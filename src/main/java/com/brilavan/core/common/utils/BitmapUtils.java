/*
 * Shrinks bitmaps to fit a 150-pixel thumbnail box and compresses them to PNG or JPEG bytes.
 */
package com.brilavan.core.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {
    // 微信缩略图 thumbData 不能超过 64KB，缩到 150x150 以内
    private static final int THUMB_SIZE = 150;

    /**
     * 按原比例缩小到不超过 150x150 的缩略图（不放大）
     */
    public static Bitmap bmpCompress(Bitmap bmp) {
        // The scale is the smaller of the two fit ratios, capped at 1 so small images keep their
        // size: 600x300 gives min(0.25, 0.5) = 0.25, so the result is 150x75.
        float scale = Math.min(1f, Math.min((float) THUMB_SIZE / bmp.getWidth(), (float) THUMB_SIZE / bmp.getHeight()));
        // Each side is at least 1 pixel, so very thin images still produce a valid bitmap.
        int width = Math.max(1, Math.round(bmp.getWidth() * scale));
        int height = Math.max(1, Math.round(bmp.getHeight() * scale));
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * 有透明通道的图用 PNG 保留透明，否则用更小的 JPEG
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 affects only JPEG; PNG is lossless and ignores it.
        bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        // Recycling happens after compress, so when needRecycle is true the caller must not use
        // bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
