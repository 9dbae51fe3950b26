/*
 * Holds one native ad from an ad source: the owning ADParam, the raw source object, the render
 * type, a media view, images, texts and two source callbacks. Views read the texts and images from
 * it. registerView passes the shown view group and its clickable children back to the source
 * through the RegisterListener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * 广告源加载到的一条原生广告
 */
public class NativeAdData extends NativeData {

    private final ADParam adParam;
    private Object data;
    private String renderType;
    private View mediaView;
    private Bitmap bigBitmap;
    private Bitmap adLogo;
    private String imageUrl;
    private String iconBitmapUrl;
    private String title;
    private String desc;
    private String buttonText;
    private String adSource;
    private DownloadListener downloadListener;
    private RegisterListener registerListener;

    public NativeAdData(Context context, ADParam adParam) {
        this.adParam = adParam;
    }

    /**
     * BaseNativeView takes its ADParam from here in its constructor, before showAd replaces it.
     */
    public ADParam getADParam() {
        return adParam;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIconBitmapUrl(String iconBitmapUrl) {
        this.iconBitmapUrl = iconBitmapUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * 把展示的视图和可点击的视图交给广告源
     */
    public void registerView(ViewGroup viewGroup, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        // With no RegisterListener set, the call does nothing.
        if (registerListener != null) {
            // layoutParams is cast to FrameLayout.LayoutParams, so passing any other non-null kind
            // throws ClassCastException.
            registerListener.registerAd(viewGroup, clickViews, (FrameLayout.LayoutParams) layoutParams);
        }
    }
}
