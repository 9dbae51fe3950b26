/*
 * FrameLayout that derives one dimension from the other using a width-to-height ratio, 16:9 by
 * default.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比测量的 FrameLayout：竖屏按宽算高，横屏按高算宽
 */
public class RatioFrameLayout extends FrameLayout {

    private float ratio = 16f / 9f;
    /**
     * Selects which axis drives measurement; any value other than portrait is handled as
     * landscape.
     */
    private int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Changing the ratio or the orientation requests a new layout so the size is recomputed.
        requestLayout();
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height becomes width divided by ratio, truncated: 1080 wide at 16/9 gives 607.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Width becomes height times ratio, truncated: 720 high at 16/9 gives 1280.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
