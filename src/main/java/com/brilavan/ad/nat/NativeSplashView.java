/*
 * Builds a full-screen native splash ad from an inflated layout and shows it for a fixed
 * countdown. createViews fills the media area with the ad's media view, its big bitmap or a
 * downloaded image, sets the texts, app info and click targets, and registers them with the ad
 * data. showAd can arrive before the image is ready: it records the request in showRequested, and
 * addMainImage replays it once the image has been added. When shown, the view goes into the given
 * container or the SDK "natSplash" layout and starts a 4-second countdown. Both the countdown's
 * end and the skip view call closeAd. When the ad param id is -1, events go through
 * ADParam.splashTrack instead of the param's own callbacks.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashView extends BaseNativeView {
    public NativeSplashView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * Inflated splash layout. It is added as this view's only child and registered with the ad
     * data.
     */
    private View rootView;
    /**
     * Skip view; it stays hidden until the first countdown tick below 4 seconds and closes the ad
     * when clicked.
     */
    private TextView closeView;

    /**
     * Created in createViews and started only by showAd after this view is attached; it is
     * cancelled in closeAd.
     */
    private CountDownTimer countDownTimer;
    /**
     * Container from the latest showAd call, kept so addMainImage can replay the show after a late
     * image load.
     */
    private ADContainer adContainer;
    /**
     * Set by showAd; tells addMainImage to show the ad as soon as the image is in place.
     */
    private boolean showRequested;
    /**
     * True once media is in place, either a media view or a decoded main image. Failure paths
     * reset it to false so showAd does nothing.
     */
    private boolean imageReady;


    /**
     * The tag lets the background image be found later. CENTER_CROP fills the area without
     * distortion, and a null bitmap leaves it empty so it can be filled after download.
     */
    private ImageView createBgImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }

    /**
     * Adds the decoded main image and, if a show was already requested, performs it. A null bitmap
     * is reported as a load failure instead.
     */
    private void addMainImage(final RatioFrameLayout ratioFrameLayout, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i("NativeSplashView", "load img failed: bitmap is null");
            imageReady = false;
            // An id of -1 selects the splash tracking path; any other id reports through the
            // param's openFail.
            if (adParam.getId() != -1) {
                adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            return;
        }
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmap);
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        imageView.setId(R.id.img_big);

        FrameLayout.LayoutParams mediaParamsAdd = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParamsAdd.gravity = Gravity.CENTER;
        // Images at least 150 px on both sides fill the container. Smaller ones keep their pixel
        // size: a 120 by 80 image stays 120 by 80, centred.
        if (imgWidth >= 150 && imgHeight >= 150) {

        } else {
            mediaParamsAdd.width = imgWidth;
            mediaParamsAdd.height = imgHeight;
        }
        // Only landscape images change the ratio: a 1280 by 720 bitmap sets 1280 / 720 ≈ 1.78.
        // Square and portrait images keep the container's current ratio.
        if (imgWidth > imgHeight) {
            float ratio = 1.0f * imgWidth / imgHeight;
            ratioFrameLayout.setRatio(ratio);
        }
        ratioFrameLayout.addView(imageView, mediaParamsAdd);

        // The label is added after the image, so it draws on top of it.
        setGGLogo(ratioFrameLayout);
        imageReady = true;
        // Replays a show that arrived before the image, using the param and container stored by
        // showAd.
        if (showRequested) {
            showAd(adParam, adContainer);
        }
    }

    private void loadImage(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(mContext, url, listener);
    }

    /**
     * 设置底图背景
     */
    private void setMediaBg(RatioFrameLayout ratioFrameLayout, Bitmap bitmap) {
        // Adds a cropped background image with a blur mask drawn over it. Without a bitmap, the
        // background comes from the ad's image URL, and with neither, nothing is added.
        if (bitmap != null) {
            ImageView imageView = createBgImageView(mContext, bitmap);
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ratioFrameLayout.addView(imageView, imgParams);

            ImageView maskImageView = new ImageView(mContext);
            maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            maskImageView.setImageResource(R.drawable.blur);
            FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ratioFrameLayout.addView(maskImageView, maskParams);
        } else {
            // The empty background and the mask are added before the download starts, so they stay
            // below any view added later, whenever the bitmap arrives.
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView bgImageView = createBgImageView(mContext, null);
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ratioFrameLayout.addView(bgImageView, imgParams);

                ImageView maskImageView = new ImageView(mContext);
                maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                maskImageView.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ratioFrameLayout.addView(maskImageView, maskParams);

                loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NativeSplashView", "load bgimg failed: " + msg);
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bgBitmap) {
                        if (bgBitmap != null) {
                            LogUtil.i("NativeSplashView", "load bgimg Success");
                            bgImageView.setImageBitmap(bgBitmap);

                        } else {
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                        }
                    }
                });
            }
        }
        LogUtil.i("NativeSplashView", "setMediaBG end");
    }


    /**
     * 设置广告标签
     */
    private void setGGLogo(FrameLayout layout) {
        // The logo is 30 by 15 dp in the bottom-right corner. The source label sits 37 dp from the
        // right and 5 dp up, just left of the logo.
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
            spar.bottomMargin = DipUtils.dip2px(mContext, 5);
            spar.rightMargin = DipUtils.dip2px(mContext, 37);
            layout.addView(source, spar);
        }
    }

    @Override
    protected void createViews() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        List<View> clickViews = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With no parent passed, the inflated root gets its layout params later, from the addView
        // call at the end of this method.
        rootView = inflater.inflate(R.layout.native_splash_view1, null);
        TextView title = rootView.findViewById(R.id.title_text);
        closeView = rootView.findViewById(R.id.close_view);

        final RatioFrameLayout ratioFrameLayout = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView dialogText = rootView.findViewById(R.id.dialog_text);
        final DYButtonView dialogLayout = rootView.findViewById(R.id.dialog_dy_btn);
        TextView appName = rootView.findViewById(R.id.app_name);
        TextView appVersion = rootView.findViewById(R.id.app_version);
        ImageView appIcon = rootView.findViewById(R.id.app_icon);

        ratioFrameLayout.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        final int duration = 4 * 1000;


        // Counts down 4000 ms with a tick every 100 ms; onFinish closes the ad.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds left, and one is added for display: at 3500
                // ms left, count is 3 and the label shows 4s; at 999 ms it shows 1s.
                long count = millisUntilFinished / 1000;
                if (closeView != null && count < 4) {
                    closeView.setVisibility(VISIBLE);
                    closeView.setText("跳过" + (count + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };


        // The layout's dialog area is recoloured and its padding and margins cleared, and it
        // becomes the first registered click target.
        View translucent = rootView.findViewById(R.id.dialog_layout);
        translucent.setBackgroundColor(Color.WHITE);
        translucent.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams translucentParams = (FrameLayout.LayoutParams) translucent.getLayoutParams();
        translucentParams.setMargins(0, 0, 0, 0);
        translucent.setLayoutParams(translucentParams);
        clickViews.add(translucent);

        // Without ad data nothing more is built, and rootView is never added to this view.
        if (nativeAdData == null)
            return;
        if (dialogLayout != null) {
            dialogLayout.setButtonColor(Color.parseColor("#0099FF"));
            dialogLayout.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // Media sources are tried in order: the ad's own media view, then its big bitmap, then a
        // download from the image URL.
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mediaView.getParent();
                viewGroup.removeView(mediaView);
            }
            // A media view needs no download, so the splash is ready at once and showAd can
            // display it right away.
            imageReady = true;
            FrameLayout.LayoutParams mediaParamsAdd = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mediaParamsAdd.gravity = Gravity.CENTER;
            ratioFrameLayout.setRatio(1.6f);
            LogUtil.i("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);
            // Passing null makes setMediaBg load the background from the image URL. It runs before
            // the media view is added, so the background and mask sit beneath it.
            setMediaBg(ratioFrameLayout, null);
            ratioFrameLayout.addView(mediaView, mediaParamsAdd);
            setGGLogo(ratioFrameLayout);
            clickViews.add(mediaView);
        } else {
            String imageUrl = getImageUrl();
            // With a bitmap already present, addMainImage runs now and imageReady is set before
            // showAd is called. A download sets it later.
            if (nativeAdData.getBigBitmap() != null) {
                addMainImage(ratioFrameLayout, nativeAdData.getBigBitmap());
            } else if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NativeSplashView", "load img failed: " + msg);
                        imageReady = false;
                        if (adParam.getId() != -1) {
                            adParam.openFail("-13", msg, "", "");
                        } else {
                            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                        }
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NativeSplashView", "load img Success url:" + url);
                        addMainImage(ratioFrameLayout, bitmap);
                    }
                });
            } else {
                // Neither media view, bitmap nor URL: the load fails with "-12" or a splash
                // LOADFAIL track.
                imageReady = false;
                if (adParam.getId() != -1) {
                    adParam.openFail("-12", "image url is null", "", "");
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                }
            }

        }
        String buttonText;
        String desc;
        String titleText;
        // The title falls back to a fixed default text and is never empty, so the check below
        // always passes. The dialog text shows the description, or the title when the description
        // is empty.
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        } else {
            desc = "";
        }
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            titleText = nativeAdData.getTitle();
        } else {
            titleText = "猜你喜欢";
        }
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            buttonText = nativeAdData.getButtonText();
        } else {
            buttonText = "点击查看";
        }

        String dialogDesc;
        if (null != title && !TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }

        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(titleText)) {
            if (!TextUtils.isEmpty(desc)) {
                dialogDesc = desc;
            } else {
                dialogDesc = titleText;
            }
            dialogText.setVisibility(VISIBLE);
            dialogText.setText(dialogDesc);
        }

        // The button is always registered as a click target and shows the ad's button text or a
        // fixed default.
        clickViews.add(dialogLayout);
        dialogLayout.setText(buttonText);//设置成自己的文本

        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // 应用名可能是资源，也可能是字面字符串（labelRes 为 0）
            appName.setText(packageInfo.applicationInfo.loadLabel(pm));
            appVersion.setText(packageInfo.versionName);
            appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // consume clicks on the root so they don't reach views below
            }
        });
        // The skip view closes early; closeAd cancels the timer so onFinish does not close the ad
        // a second time.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }

        });
        // Shows download progress on the button. The later states change the text only when the ad
        // supplied its own button text.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int percent) {
                dialogLayout.setText("下载" + percent + "%");
            }

            @Override
            public void downloadFailed(int percent, String filePath) {
                 if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    dialogLayout.setText(nativeAdData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                 if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    dialogLayout.setText("点击安装");
                }
            }

            @Override
            public void appInstalled() {
                  if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    dialogLayout.setText("点击打开");
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, params);
        // After the addView above, rootView.getLayoutParams() returns the MATCH_PARENT params just
        // passed in.
        nativeAdData.registerView((ViewGroup) rootView, clickViews, rootView.getLayoutParams());
    }

    /**
     * Reached from the skip view or the timer's onFinish. The ad is reported as a success either
     * way, because it was seen.
     */
    @Override
    public void closeAd() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // The splash tracking path records load success, show and close in that order.
        if (adParam.getId() != -1) {
            adParam.openSuccess();
        } else {
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }

        super.closeAd();
    }

    /**
     * Stores the request first, so an image that finishes loading later can replay it. While
     * imageReady is false, nothing else happens.
     */
    @Override
    public void showAd(ADParam adParam, ADContainer adContainer) {
        this.adContainer = adContainer;
        this.showRequested = true;
        this.adParam = adParam;

        if (imageReady) {
            // If this view already has a parent, adding it again would throw, so the call logs and
            // returns without starting the countdown.
            if (getParent() != null) {
                LogUtil.e("NativeSplashView", "不知道从哪里来的parent：" + this);
                return;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            // With no container given, the view goes into the SDK layout registered as
            // "natSplash", filling it.
            if (adContainer != null) {
                adContainer.addADView(this, "natSplash");
            } else {
                ViewGroup root = SDKManager.getInstance().getLayout("natSplash");
                root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (this.adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(this.adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
            // The countdown starts only after this view is attached, so the 4 seconds are measured
            // from when it is on screen.
            countDownTimer.start();
        }

    }
}
