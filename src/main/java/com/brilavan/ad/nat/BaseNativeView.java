/*
 * Base frame for native ad views. The constructor stores the data and its ADParam, then calls the
 * createViews and renderAd hooks, which are empty here. showAd swaps in the given ADParam and adds
 * the view to the container's layer for its type. closeAd detaches the view and marks that ADParam
 * closed.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.UIConmentUtil;

/**
 * 原生广告视图：构造时先准备数据，再 createViews、renderAd
 */
public class BaseNativeView extends FrameLayout {

    protected Context mContext;
    protected NativeAdData nativeAdData;
    protected ADParam adParam;

    public BaseNativeView(Context context, NativeAdData nativeAdData) {
        super(context);
        this.mContext = context;
        this.nativeAdData = nativeAdData;
        this.adParam = nativeAdData.getADParam();
        // These hooks run inside this constructor, so a subclass override executes before the
        // subclass's own field initializers.
        createViews();
        renderAd();
    }

    protected void createViews() {
    }

    protected void renderAd() {
    }

    protected String getImageUrl() {
        return nativeAdData.getImageUrl();
    }

    public void showAd(ADParam adParam, ADContainer adContainer) {
        this.adParam = adParam;
        adContainer.addADView(this, adParam.getType());
    }

    public void closeAd() {
        UIConmentUtil.removeView(this);
        adParam.setStatusClosed();
    }
}
