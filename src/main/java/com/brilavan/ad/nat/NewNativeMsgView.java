/*
 * Builds a native "message" ad card for substyles 4, 5 and 6 and shows it at a given size and
 * position. renderAd inflates the layout for the substyle and fills the media area with either the
 * provider's media view or a big image. The image comes from a ready bitmap or a URL and sits on a
 * blurred background with a logo and a source label; renderAd also sets the texts and registers
 * the clickable views. showAd sizes the card as a square, scales the button and text, delays the
 * close button, then reports the show. The canShow and doShowed flags let calls happen in either
 * order: if showAd runs before an asynchronously loaded image is ready, showBigImage calls showAd
 * again with the stored size and margins.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewNativeMsgView extends BaseNativeView {

    private View rootView;
    private ImageView closeView;
    private RatioFrameLayout mediaContainer;
    private TextView descText;
    private TextView actionButton;
    private Bitmap bgBitmap;
    private int substyle;
    private int layoutId;

    private boolean canShow;//素材是否已就绪
    private boolean doShowed = false;//是否已经调用过showAd

    /**
     * Width last passed to showAd, kept so showBigImage can repeat showAd once the image arrives;
     * it is used for both the width and the height.
     */
    private int size ;
    /**
     * Set to the same value as size; substyle 6 uses it to derive the media container's top
     * margin.
     */
    private int lastSize;
    private int leftMargin ;
    private int topMargin ;

    public NewNativeMsgView(Context context, NativeAdData adData) {
        super(context, adData);
    }

    /**
     * Reads "xdelay" as the delay in milliseconds before the close button appears. Any negative
     * value becomes 1000, for example -1 gives 1000 ms, while 0 passes through and makes showAd
     * reveal the close button at once.
     */
    private int getDelayMillis(ADParam adParam) {
        int delay = adParam.getIntValue("xdelay");
        if (delay < 0) {
            delay = 1000;
        }
        return delay;
    }

    //创建背景
    private ImageView createBgImage(Context context, Bitmap bm) {
        // The "bgImage" tag marks this view. With no bitmap it shows a semi-transparent black
        // fill, and callers can set the real image on it later.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imageView;
    }

    /**
     * Called directly from renderAd when a bitmap already exists, or from the loader callback
     * after a download. A null bitmap reports open failure "-13" and leaves the card unshowable.
     */
    private void showBigImage(final RatioFrameLayout mediaContainer, Bitmap imgBitmap) {

        if (imgBitmap == null) {
            canShow = false;
            LogUtil.i("NewNativeMsgView","load img failed: bitmap is null");
            adParam.openFail("-13","");
            return;
        }
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(imgBitmap);
        imageView.setId(R.id.img_big);

        int bitmapWidth = imgBitmap.getWidth();
        int bitmapHeight = imgBitmap.getHeight();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        //小图按原始尺寸显示
        if (bitmapWidth < 1.5f * 100 || bitmapHeight < 1.5f * 100) {
            params.width = bitmapWidth;
            params.height = bitmapHeight;
        }

        LogUtil.i("NewNativeMsgView", "substyle="+substyle +" -- Ratio=" + mediaContainer.getRatio());
        // The background uses an RGB_565 copy rather than the bitmap itself. closeAd recycles
        // bgBitmap, so recycling the copy leaves the bitmap held by nativeAdData untouched.
        bgBitmap = imgBitmap.copy(Bitmap.Config.RGB_565, true);
        // Order of addition is drawing order: background and blur first, then the image, then the
        // logo on top.
        setMediaBackground(mediaContainer, bgBitmap);
        mediaContainer.addView(imageView, params);

        setGGLogo(mediaContainer);
        canShow = true;

        LogUtil.i("NewNativeMsgView", "setImageToView -- showAd -- doShowed:" + doShowed + " -- canShow:" + canShow);
        // showAd already ran while the image was still loading and only recorded its arguments, so
        // it is replayed now that canShow is true.
        if (doShowed) {
            showAd(adParam,size,size,leftMargin,topMargin);
        }
    }

    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(mContext, url, listener);
    }

    /**
     * With a bitmap, adds a centre-cropped copy of the image plus a stretched blur overlay.
     * Without one, it adds a placeholder and overlay when an image URL exists and fills them
     * asynchronously; with no URL either, it falls back to a plain translucent fill.
     */
    private void setMediaBackground(RatioFrameLayout mediaContainer, Bitmap bm) {
        if (bm != null) {

            ImageView imageView = createBgImage(mContext, bm);
            mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            //叠加模糊遮罩层
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String bgUrl = getImageUrl();
            if (!TextUtils.isEmpty(bgUrl)) {
                ImageView bgImage = createBgImage(mContext, null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mediaContainer.addView(bgImage, lp);

                //叠加模糊遮罩层
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.blur);
                mediaContainer.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // On success the downloaded bitmap becomes bgBitmap, so closeAd recycles it as
                // well. On failure the placeholder remains and the container gets the translucent
                // colour.
                loadPicture(bgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String error) {
                        LogUtil.i("NewNativeMsgView", "load bgimg failed: " + error);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap==null){
                            LogUtil.i("NewNativeMsgView","load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewNativeMsgView", "load bgimg Success");
                        bgBitmap = bitmap;
                        bgImage.setImageBitmap(bgBitmap);
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativeMsgView", "setMediaBG end");
    }

    /**
     * Places the ad logo (the provider's bitmap, or a bundled drawable) at 30x15 dp in the
     * bottom-right corner. When present, the source label goes beside it.
     */
    private void setGGLogo(FrameLayout mediaContainer){

        ImageView logoView = new ImageView(mContext);
        if (nativeAdData.getAdLogo() == null) {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        } else {
            logoView.setImageBitmap(nativeAdData.getAdLogo());
        }

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(mContext, 30), DipUtils
                .dip2px(mContext, 15));
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoView.setId(R.id.img_logo);
        mediaContainer.addView(logoView, logoParams);

        if (!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView adSourceView = new TextView(mContext);
            adSourceView.setId(R.id.tv_source);
            adSourceView.setBackgroundColor(Color.parseColor("#80000000"));
            adSourceView.setText(nativeAdData.getAdSource());
            adSourceView.setPadding(DipUtils.dip2px(mContext, 5), 0, DipUtils.dip2px(mContext, 5), 0);
            adSourceView.setGravity(Gravity.CENTER);
            adSourceView.setTextColor(Color.WHITE);
            adSourceView.setTextSize(10);
            adSourceView.setText(nativeAdData.getAdSource());

            FrameLayout.LayoutParams textViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewParam.gravity=Gravity.BOTTOM | Gravity.RIGHT;
            // The 35 dp right margin keeps the label just left of the 30 dp logo, with a 5 dp gap.
            textViewParam.rightMargin = DipUtils.dip2px(mContext, 35);
            mediaContainer.addView(adSourceView, textViewParam);
        }

    }

    @Override
    protected void renderAd() {

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 4:
                layoutId = R.layout.native_msg_dialog4;
                break;
            case 5:
                layoutId = R.layout.native_msg_dialog5;
                break;
            case 6:
                layoutId = R.layout.native_msg_dialog6;
                break;
            default:
                adParam.openFail("-19", "substyle does not conform to the", "", "");
                return;
        }

        List<View> clickViewList = new ArrayList<>();

        // The layout must provide close_view, fl_mediaViewContainer, dialog_text and dialog_btn,
        // and the first three are used without null checks. title_text is optional.
        rootView = LayoutInflater.from(mContext).inflate(layoutId, null);
        closeView = rootView.findViewById(R.id.close_view);
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        descText = rootView.findViewById(R.id.dialog_text);
        actionButton = rootView.findViewById(R.id.dialog_btn);

        mediaContainer.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

        clickViewList.add(rootView.findViewById(R.id.dialog_layout));

        // A provider media view makes the card showable at once, with no image to wait for. A View
        // can have only one parent, so it is detached from any earlier parent before being added
        // here.
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            canShow = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // The background is built from the big bitmap when one exists. Otherwise
            // setMediaBackground downloads from the image URL or falls back to the translucent
            // colour.
            setMediaBackground(mediaContainer, nativeAdData.getBigBitmap());
            mediaContainer.addView(mediaView, lp);
            setGGLogo(mediaContainer);
            clickViewList.add(mediaView);
        } else {
            // Without a media view the card needs a big image. It uses the ready bitmap first,
            // otherwise downloads from the URL (the result is cached into nativeAdData), and
            // otherwise reports "-12".
            String imgUrl = getImageUrl();
            if (nativeAdData.getBigBitmap() != null) {
                showBigImage(mediaContainer,nativeAdData.getBigBitmap());
            } else if (!TextUtils.isEmpty(imgUrl)) {
                loadPicture(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String error) {
                        LogUtil.i("NewNativeMsgView", "load img failed: " + error + " -- url:" + url);
                        canShow = false;
                        adParam.openFail("-13", error, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NewNativeMsgView", "load img Success url:" + url);
                        nativeAdData.setBigBitmap(bitmap);
                        showBigImage(mediaContainer, bitmap);
                    }
                });
            } else {
                canShow = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }


        // Defaults used when the ad data leaves the title, description or button text empty.
        String title = "猜你喜欢";
        String desc = "";
        String actionText = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle() ;
        }

        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }

        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            actionText = nativeAdData.getButtonText();
        }

        TextView tvTitleView = rootView.findViewById(R.id.title_text);
        if (tvTitleView != null) {
            tvTitleView.setText(title);
        }

        // The title is never empty at this point because of its default, so the description view
        // is always shown. It falls back to the title when there is no description.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {

            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }

        if (actionButton != null) {
            clickViewList.add(actionButton);
            actionButton.setText(actionText);
        }

        // Setting a listener makes the card clickable, so taps on its empty areas are consumed
        // here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Hidden until showAd reveals it after the xdelay period.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAd();

            }
        });

        // Mirrors download state on the action button. Progress text always updates, but failure,
        // finish and install only change the text when the ad supplied its own button text.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int progress) {
                if (actionButton != null) {
                    actionButton.setText("下载" + progress + "%");
                }
            }

            @Override
            public void downloadFailed(int code, String msg) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText(nativeAdData.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText("点击安装");
                    }
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (actionButton != null) {
                        actionButton.setText("点击打开");
                    }
                }
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The root is attached to this view before registerView, which receives the click views
        // collected above: the dialog layout, the media view if any, and the button.
        addView(rootView, lp);
        nativeAdData.registerView((ViewGroup) rootView, clickViewList, rootView.getLayoutParams());
    }

    @Override
    public void closeAd() {
        LogUtil.e("NewNativeMsgView", "closeAd：" + this);
        super.closeAd();
        if (bgBitmap != null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }


    /**
     * Always records its arguments, so a call made before the image is ready can be replayed from
     * showBigImage. It lays out and reports only when canShow is true.
     */
    public void showAd(ADParam adParam, int screenWidth, int screenHeight, int x, int y) {
        doShowed = true;
        this.adParam = adParam;
        this.size = screenWidth;
        this.lastSize = screenWidth;
        this.leftMargin = x;
        this.topMargin = y;

        LogUtil.i("NewNativeMsgView", "showAd -- doShowed:" + doShowed + " -- canShow:" + canShow);
        //如果能展示广告就展示
        if (canShow) {
            // A card that already has a parent returns without reporting a show.
            if (this.getParent() != null) {
                LogUtil.e("NewNativeMsgView", "不知道从哪里来的parent：" + this);
                return;
            }

            // The card is a square whose side is screenWidth, placed at the x/y margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
            params.topMargin = topMargin;
            params.leftMargin = leftMargin;
            setLayoutParams(params);

            ViewGroup.LayoutParams lp = actionButton.getLayoutParams();

            int maxWidth = lp.width;
            int maxHeight = lp.height;
            // Worked example with size 700. Substyle 4 gives a button width of 300 and a height
            // limit of 133. Substyle 5 keeps the layout's button width and limits the height to
            // 116. Substyle 6 uses the same numbers as 4 and also sets the media top margin to 35.
            switch (substyle){
                case 4:
                    maxWidth = size * 3 / 7;
                    maxHeight = maxWidth  * 4 / 9;
                    break;
                case 5:
                    maxHeight = size / 6;
                    break;
                case 6:
                    LinearLayout.LayoutParams mediaLp = (LinearLayout.LayoutParams)mediaContainer.getLayoutParams();
                    mediaLp.topMargin = lastSize / 20;
                    mediaContainer.setLayoutParams(mediaLp);

                    maxWidth = size * 3 / 7;
                    maxHeight = maxWidth  * 4 / 9;
                    break;
            }
            // Height only shrinks to the limit, but the width is always replaced by maxWidth.
            if (lp.height > maxHeight) {
                lp.height = maxHeight;
            }
            lp.width = maxWidth;
            // Text size is two fifths of the button height, in pixels, converted to dp. For
            // example, a height of 133 gives 53 px before conversion. The button caps this at 18,
            // the description uses it uncapped, and the title uses it plus 5.
            float textSize = DipUtils.px2dip(mContext, lp.height * 2 / 5);
            //按钮文字最大18
            actionButton.setTextSize(textSize > 18 ? 18 : textSize);
            actionButton.setLayoutParams(lp);
            descText.setTextSize(textSize);
            TextView tvTitleView = rootView.findViewById(R.id.title_text);
            if (tvTitleView != null) {
                tvTitleView.setTextSize(textSize + 5);
            }
            int delay = getDelayMillis(adParam);
            if (delay > 0) {
                // The Handler binds to the calling thread's looper, so showAd must run on a thread
                // with one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }, delay);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
            // Reports the show and open success, then registers the card with SDKManager under the
            // "msg" key.
            adParam.onADShow();
            adParam.openSuccess();
            SDKManager.getInstance().addADView(this,"msg");
        }
    }

    public interface OnCloseListener {
        void onClose(View v);
    }
}
