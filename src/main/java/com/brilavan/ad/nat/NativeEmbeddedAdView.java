/*
 * Lays out a native ad inside a rectangle given as JSON coordinates, so the ad lines up with
 * positions the caller supplies. showAd reads a "showRect" for the media and a "clickRect" array
 * of one or two rectangles. It sizes this view to the smallest box that holds all of them, then
 * places the click view, the dialog button view and the media container at offsets inside that
 * box. The media container is filled from the ad's media view, its big bitmap or a downloaded
 * image, in that order of preference. registerAndShow then registers the click targets, reports
 * the show and success, and adds this view to the container. A parse error or missing rectangles
 * end in an openFail with code "-19".
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {

    /**
     * Holds the creative; it is sized and placed to showRect, and setGGLogo puts the logo and
     * source label in its bottom-right corner.
     */
    private FrameLayout mediaContainer;
    /**
     * Empty view placed over the first clickRect; it draws nothing and only serves as a registered
     * click target.
     */
    private View clickView;
    /**
     * Empty view placed over the second clickRect, or over the first when only one is given; it is
     * registered as a click target too.
     */
    private View dialogBtnView;

    public NativeEmbeddedAdView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- NativeAdData:" + nativeAdData);
    }

    @Override
    protected void createViews() {
        super.createViews();
        mediaContainer = new FrameLayout(mContext);
        mediaContainer.setId(R.id.fl_mediaViewContainer);

        clickView = new View(mContext);
        dialogBtnView = new View(mContext);
        dialogBtnView.setId(R.id.dialog_btn);
    }


    @Override
    public void closeAd() {
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- closeAd adParam:" + adParam);
        super.closeAd();
    }

    /**
     * Expects JSON like {"showRect":{x,y,w,h},"clickRect":[{x,y,w,h},...]}; keys missing inside a
     * rectangle read as 0 through optInt. Only the first two clickRect entries are used.
     */
    public void showAd(String json, ADContainer container) {
        try {
            JSONObject data = new JSONObject(json);
            LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- showAd json:" + json);
            JSONObject showRect = data.optJSONObject("showRect");
            JSONArray clickRects = data.optJSONArray("clickRect");
            // Without at least one click rectangle and a show rectangle, control falls through to
            // the failure report at the end of the method.
            if (clickRects != null && clickRects.length() > 0 && showRect != null) {
                JSONObject cR1 = clickRects.optJSONObject(0);
                JSONObject cR2 = null;
                if (clickRects.length() > 1) {
                    cR2 = clickRects.optJSONObject(1);
                }
                int c1X = cR1.optInt("x");
                int c1Y = cR1.optInt("y");
                int c1W = cR1.optInt("w");
                int c1H = cR1.optInt("h");
                int c1EX = c1X + c1W;
                int c1EY = c1Y + c1H;
                // The second rectangle defaults to the first, so with a single clickRect it adds
                // nothing to the min/max bounds and the dialog button view overlaps the click
                // view.
                int c2X = c1X;
                int c2Y = c1Y;
                int c2W = c1W;
                int c2H = c1H;
                int c2EX = c1EX;
                int c2EY = c1EY;
                if (cR2 != null) {
                    c2X = cR2.optInt("x");
                    c2Y = cR2.optInt("y");
                    c2W = cR2.optInt("w");
                    c2H = cR2.optInt("h");
                    c2EX = c2X + c2W;
                    c2EY = c2Y + c2H;

                }
                int imgX = showRect.optInt("x");
                int imgY = showRect.optInt("y");
                int imgW = showRect.optInt("w");
                int imgH = showRect.optInt("h");
                int imgEX = imgX + imgW;
                int imgEY = imgY + imgH;
                //nav最小坐标
                int layoutX = Math.min(Math.min(c1X, c2X), imgX);
                int layoutY = Math.min(Math.min(c1Y, c2Y), imgY);
                //nav最大坐标
                int layoutEX = Math.max(Math.max(c1EX, c2EX), imgEX);
                int layoutEY = Math.max(Math.max(c1EY, c2EY), imgEY);

                int layoutW = layoutEX - layoutX;
                int layoutH = layoutEY - layoutY;
                // This view takes the bounding box size at its top-left corner, and every child
                // margin below is measured from that corner, not from the parent.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutW, layoutH);
                layoutParams.topMargin = layoutY;
                layoutParams.leftMargin = layoutX;
                this.setLayoutParams(layoutParams);


                FrameLayout.LayoutParams clickViewParams = new FrameLayout.LayoutParams(c1W, c1H);
                // Continuing the example, the click view sits at top 800 - 200 = 600 and left 100
                // - 50 = 50 inside this view, while the media container lands at 0,0.
                clickViewParams.topMargin = c1Y - layoutY;
                clickViewParams.leftMargin = c1X - layoutX;
                this.addView(clickView, clickViewParams);

                FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(c2W, c2H);
                closeLayoutParams.topMargin = c2Y - layoutY;
                closeLayoutParams.leftMargin = c2X - layoutX;
                this.addView(dialogBtnView, closeLayoutParams);

                FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(imgW, imgH);
                mediaLayoutParams.topMargin = imgY - layoutY;
                mediaLayoutParams.leftMargin = imgX - layoutX;
                this.addView(mediaContainer, mediaLayoutParams);

                View mediaView = nativeAdData.getMediaView();
                if (mediaView != null) {
                    // A view can have only one parent, and addView throws if the media view is
                    // still attached elsewhere, so it is detached first.
                    if (mediaView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) mediaView.getParent();
                        parent.removeView(mediaView);
                    }
                    FrameLayout.LayoutParams mediaParamsAdd = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mediaParamsAdd.gravity = Gravity.CENTER;
                    mediaContainer.addView(mediaView, mediaParamsAdd);

                    registerAndShow(container);
                    return;
                }
                if (nativeAdData.getBigBitmap() != null) {
                    setImageView(nativeAdData.getBigBitmap());

                    registerAndShow(container);
                    return;
                }
                // The download path returns at once, so the failure report below is skipped; a
                // failed download reports "-19" from onLoadFail, and nothing is registered or
                // shown.
                String imgUrl = getImageUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    NewPictureLoader.getInstance().downPictureBitmap(mContext, imgUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String url, String msg) {
                            LogUtil.e("NativeEmbeddedAdView", "image download failed -- msg:" + msg);
                            if (adParam != null) {
                                adParam.openFail("-19", "image download failed", "", "");
                            }
                        }

                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {
                            setImageView(bitmap);
                            registerAndShow(container);
                        }
                    });
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a JSON parse error or when the rectangles are missing.
        if (adParam != null) {
            LogUtil.e("NativeEmbeddedAdView", "adView XY data is warring -- json:" + json);
            adParam.openFail("-19", "adView XY data is warring", "", "");
        }
    }

    /**
     * Fills the media container with the bitmap, stretched to MATCH_PARENT and centred.
     */
    private void setImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(mContext);
        imageView.setId(R.id.img_big);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams mediaParamsAdd = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParamsAdd.gravity = Gravity.CENTER;
        mediaContainer.addView(imageView, mediaParamsAdd);

    }

    /**
     * Runs only after the media container holds content. It adds the ad label, registers the
     * views, reports show and success, then hands this view to the container.
     */
    private void registerAndShow(ADContainer container) {
        setGGLogo(mediaContainer);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(dialogBtnView);
        clickViews.add(clickView);
        clickViews.add(mediaContainer);

        // The dialog button view, click view and media container are all passed as click targets,
        // and this view's own bounding-box params go with them.
        nativeAdData.registerView(this, clickViews, getLayoutParams());
        adParam.onADShow();
        adParam.openSuccess();
        container.addADView(this, "msg");
        LogUtil.e("NativeEmbeddedAdView", "NativeEmbeddedAdView -- show NativeAdData:{\"adParam\":{" + "\"adName\":\"" + nativeAdData.getADParam().getPositionName() + "\"" +
                ",\"id\":\"" + nativeAdData.getADParam().getId() + "\"" +
                "}" +
                "\"desc\":\"" + nativeAdData.getDesc() + "\"" +
                ",\"title\":\"" + nativeAdData.getTitle() + "\"" +
                ",\"buttontest\":\"" + nativeAdData.getButtonText() + "\"" +
                "}"
        );

    }

    /**
     * 设置广告标签
     */
    private void setGGLogo(FrameLayout layout) {
        // The logo is 30 by 15 dp in the bottom-right corner. The source label's right margin of
        // 35 dp places it just left of the logo, with a 5 dp gap.
        ImageView logoIcon = new ImageView(mContext);
        if (nativeAdData.getAdLogo() != null) {
            logoIcon.setImageBitmap(nativeAdData.getAdLogo());
        } else {
            logoIcon.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DipUtils.dip2px(mContext, 30),
                DipUtils.dip2px(mContext, 15));
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        logoIcon.setId(R.id.img_logo);
        layout.addView(logoIcon, params);

        if (!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView source = new TextView(mContext);
            source.setId(R.id.tv_source);
            source.setBackgroundColor(Color.parseColor("#80000000"));
            source.setText(nativeAdData.getAdSource());
            source.setPadding(DipUtils.dip2px(mContext, 5),
                    0, DipUtils.dip2px(mContext, 5), 0);
            source.setGravity(Gravity.CENTER);
            source.setTextColor(Color.WHITE);
            source.setTextSize(10);
            source.setText(nativeAdData.getAdSource());
            FrameLayout.LayoutParams spar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            spar.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            spar.rightMargin = DipUtils.dip2px(mContext, 35);
            layout.addView(source, spar);
        }
    }
}
