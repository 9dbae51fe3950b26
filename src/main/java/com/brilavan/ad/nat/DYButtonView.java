/*
 * TextView button with a solid background color, which setRipplesColor can replace with a ripple
 * in another color.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带水波纹的按钮
 */
public class DYButtonView extends TextView {

    private int buttonColor;

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        setBackgroundColor(color);
    }

    /**
     * The ripple's content uses the last color from setButtonColor, so call that first; otherwise
     * the content color is 0.
     */
    public void setRipplesColor(int color) {
        setBackground(new RippleDrawable(ColorStateList.valueOf(color), new ColorDrawable(buttonColor), null));
    }
}
