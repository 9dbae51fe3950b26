/*
 * Shows a full-screen splash built from one feed ad of the TTAdSdk, along two paths that share a
 * single inflated layout. On the launch path, showSplash builds the views, initialises the SDK and
 * calls loadAd, which fetches one ad, downloads its first image and hands it to renderSplash. On
 * the preload path, loadSplash fetches the ad and decodes its image ahead of time into loadedAds,
 * keyed by the ADParam id, and openSplash takes that entry and passes it to show. Countdown end, a
 * skip click or any failure ends in notifyResult, which reports the outcome and calls reset to
 * remove the layout.
 */
package com.ad.headline;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.norneVio.HeadlineNativeAD.TTCountDownView;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.mediation.ad.headline.R;

import java.util.List;

public class HeadlineSplashAd {

    /**
     * Holds the most recently constructed object, because the constructor assigns itself here.
     */
    private static HeadlineSplashAd instance;
    //广告位id
    private String codeId;
    //图片
    private ImageView adPicture = null;
    //logo
    private ImageView adLogo = null;
    //倒计时
    private TTCountDownView skipView = null;
    //根布局
    private RelativeLayout rootLayout = null;
    //背景布局
    private RelativeLayout splashBgLayout = null;
    private ImageView landscapeImage;//横版大图
    private ImageView verticalImage;//竖版大图
    private ImageView checkImage;//下方的马上查看
    private ImageView appIconImage;//app的icon
    private TextView appNameText;//app的名称

    //广告数据
    private ADParam adParam = null;
    /**
     * Set to true by show, showSplash and reportShow, and cleared by reset. The skip click passes
     * its current value to notifyResult as the outcome.
     */
    public boolean isShowing = false;

    /**
     * Set in initViews from the current screen orientation. It chooses the requested image size in
     * loadAd and the image layout in renderSplash.
     */
    private boolean portrait;//true  竖版
    /**
     * Maps an ADParam id to a preloaded ad and its decoded first image. loadSplash fills it and
     * openSplash removes each entry when it reads it.
     */
    private SparseArray<Pair<TTNativeAd, Bitmap>> loadedAds = new SparseArray<>();


    /**
     * Registers the new object as the one getInstance returns.
     */
    public HeadlineSplashAd(){
        instance = this;
    }


    /**
     * Constructing a new object stores it in instance through the constructor, so the return value
     * is that new object.
     */
    public static HeadlineSplashAd getInstance(){
        if(instance == null){
            new HeadlineSplashAd();
        }
        return instance;
    }


    /**
     * 获取当前应用的名称
     * @param activity
     * @return
     */
    private String getAppName(Activity activity) {
        // Reads the label of the calling app's own package from PackageManager.
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = activity.getPackageManager();
            info = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pm.getApplicationLabel(info).toString();
    }

    /**
     * 获取app的icon
     * @param activity
     * @return
     */
    private Bitmap getAppIcon(Activity activity) {
        // Gets the calling app's icon from PackageManager so it can be shown next to the app name
        // in portrait mode.
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = activity.getPackageManager();
            info = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Drawable drawable = pm.getApplicationIcon(info);

        // 不是位图的图标（8.0以上的自适应图标、矢量图、图层图等）画到位图上
        Bitmap bmp;
        if (!(drawable instanceof BitmapDrawable)) {
            // Draws the icon at its intrinsic size. For example, a 192x192 adaptive icon yields a
            // 192x192 ARGB_8888 bitmap.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            bmp = Bitmap.createBitmap(width , height , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        }
        return bmp;
    }

    /**
     * Skipping ends the splash at once and reports the current isShowing value as the result.
     */
    private void bindSkipClick() {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResult(isShowing);
            }
        });
    }

    private void loadSplashImage(final Activity activity, final TTNativeAd ad){
        LogUtil.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 开始加载图片");

        // Only the first image URL is downloaded. Success renders the splash and failure ends it
        // as a failed open.
        NewPictureLoader.getInstance().downPictureBitmap(activity, ad.getImageList().get(0).getImageUrl(),new NewPictureLoader.PictureBitmapListener(){
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                renderSplash(activity, ad, bitmap);
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 加载图片成功");
            }

            @Override
            public void onLoadFail(String url, String msg) {
                LogUtil.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad picture is null");
                notifyResult(false);
            }
        });
    }

    /**
     * 广告渲染显示
     * @param ad
     */
    private void renderSplash(final Activity activity, final TTNativeAd ad, Bitmap adBitmap) {
        if (rootLayout == null) {
            //已经取消显示
            return;
        }

        // initViews already started the countdown before any image existed, and it is started
        // again now that the image is ready.
        skipView.startCountDown();
        skipView.bringToFront();
        if (portrait) {
            // In portrait, an image that is square or wider than tall is placed on the app's
            // splash background at 90% of the screen width, with a call-to-action image, the app
            // icon and the app name. A taller image goes straight into the landscape image view.
            if (adBitmap.getHeight() <= adBitmap.getWidth()) {
                // Looks the background drawable up by name in the app's own package instead of
                // through this library's R class.
                int identifier = activity.getResources().getIdentifier("vigame_splash_bg", "drawable", activity.getPackageName());
                rootLayout.setBackgroundResource(identifier);
                verticalImage.setImageBitmap(adBitmap);//竖版的图片
                WindowManager wm = activity.getWindowManager();
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                screenWidth = screenWidth * 9 / 10;
                // Keeps the image's aspect ratio. For example, a 1080-pixel screen gives a width
                // of 972, and a 1280x720 image gets a height of 720*972/1280 = 546 after integer
                // division.
                int screenHeight = adBitmap.getHeight() * screenWidth / adBitmap.getWidth();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                verticalImage.setLayoutParams(lp);
                checkImage.setVisibility(View.VISIBLE);
                appIconImage.setImageBitmap(getAppIcon(activity));
                appNameText.setText(getAppName(activity));
            } else {
                landscapeImage.setImageBitmap(adBitmap);
            }
        } else {
            landscapeImage.setImageBitmap(adBitmap);
        }


        // Hides the placeholder background that holds the plugin view and reveals the ad picture,
        // logo and countdown.
        splashBgLayout.setVisibility(View.INVISIBLE);
        adLogo.setVisibility(View.VISIBLE);
        adPicture.setVisibility(View.VISIBLE);
        skipView.setVisibility(View.VISIBLE);

        // Registers the whole root layout as the clickable area. Both click callbacks go to
        // handleClick and the show callback goes to reportShow, each using the adParam field as it
        // is at callback time.
        ad.registerViewForInteraction(rootLayout, rootLayout, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                handleClick(adParam);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                handleClick(adParam);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                reportShow(adParam);
                LogUtil.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 展示成功");
            }
        });
    }

    private void loadAd(final Activity activity, final String codeId) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot.Builder builder;
        // The requested image size follows orientation: 1080x1920 in portrait and 1920x1080 in
        // landscape.
        if (portrait) {
            builder = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920);
        } else {
            builder = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1920, 1080);
        }

        AdSlot adSlot = builder.setAdCount(1).build();
        // Kept so that tracking calls made without an ADParam (clicks, shows, failures) can name
        // the code id.
        this.codeId = codeId;
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
                LogUtil.e(HeadlineAdapter.TAG, "HeadlineNativeSplash load natvie splash Ad error.Msg=" + msg);
                notifyResult(false);
            }

            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // LOADDATA is tracked on every callback, before the returned list is checked.
                ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADDATA, codeId);
                if (ads != null && !ads.isEmpty() && ads.get(0) != null) {
                    LogUtil.i(HeadlineAdapter.TAG, "HeadlineNativeSplash natvie splash Ad load success");
                    final TTNativeAd ad = ads.get(0);
                    // The ad is usable only if it has a first image with a non-null URL. Anything
                    // else ends the splash as a failure.
                    if(ad.getImageList() != null && ad.getImageList().size() > 0 && ad.getImageList().get(0).getImageUrl() != null) {
                        loadSplashImage(activity, ad);

                        // LOADSUCC is tracked only when no ADParam is attached, as on the launch
                        // path where showSplash cleared it.
                        if(adParam == null){
                            ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADSUCC, codeId);
                        }
                    } else {
                        notifyResult(false);
                    }
                } else {
                    LogUtil.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad data is null");
                    notifyResult(false);
                }
            }
        });
    }

    /**
     * With an ADParam the click is reported through it. Otherwise it is only tracked against
     * codeId.
     */
    private void handleClick(ADParam adParam){
        LogUtil.d(HeadlineAdapter.TAG, "HeadlineNativeSplash clickedAD");
        if(adParam != null){
            adParam.onClicked();
        }else{
            ADParam.splashTrack("headline", ADParam.EVENTStatus.CLICKED, codeId);
        }
    }

    /**
     * Single exit point for both paths. With an ADParam it reports open success or failure and
     * then marks it closed. Without one, only failures are tracked, as LOADFAIL. Either way reset
     * removes the views. The adParam field is not cleared here.
     */
    private void notifyResult(boolean success){
        if(adParam != null){
            //notify
            if (success) {
                adParam.openSuccess();
            } else {
                adParam.openFail("", "");
            }
            adParam.setStatusClosed();
        }else if (!success) {
            ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADFAIL, codeId);
        }
        reset();
    }

    private boolean initViews(Activity activity, ADContainer container) {
        // rootLayout stays non-null until reset, so a second show or showSplash is refused while a
        // splash is up.
        if(rootLayout != null){
            //已经显示
            return false;
        }

        portrait = UIConmentUtil.isScreenPortrait(activity);
        // Inflated without a parent. It is attached to the given container, or else added to the
        // SDK's "splash" layout so that it fills it.
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.tt_native_splash, null);
        if(container != null){
            container.addADView(rootLayout, "splash");
        }else {
            SDKManager.getInstance().getLayout("splash").addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        splashBgLayout = rootLayout.findViewById(R.id.tt_native_splash_bg);

        //调用插件
        View view = ConfigVigame.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
        LogUtil.i(HeadlineAdapter.TAG, "rootContanier = " + (rootLayout == null) + "--+view1 = " + (view == null));
        splashBgLayout.addView(view);

        adPicture = rootLayout.findViewById(R.id.iv_ad_picture);
        adLogo = rootLayout.findViewById(R.id.iv_ad_logo);
        skipView = rootLayout.findViewById(R.id.skip_view);

        landscapeImage = rootLayout.findViewById(R.id.img_landscape_big);//横屏的大图
        verticalImage = rootLayout.findViewById(R.id.img_vertical_big);//竖屏的大图
        checkImage = rootLayout.findViewById(R.id.img_check_immediately);//马上查看
        appIconImage = rootLayout.findViewById(R.id.img_app_icon);//app的icon
        appNameText = rootLayout.findViewById(R.id.tv_app_name);//app的名字

        // The countdown reaching its end counts as a successful open.
        skipView.setCountDownTimerListener(new TTCountDownView.CountDownTimerListener() {
            @Override
            public void onFinish() {
                LogUtil.d(HeadlineAdapter.TAG, "HeadlineNativeSplash Countdown time finish");
                notifyResult(true);
            }

            @Override
            public void onStart() {
                LogUtil.d(HeadlineAdapter.TAG, "HeadlineNativeSplash Start time Count");
            }
        });
        bindSkipClick();

        // The countdown is started while hidden, before any ad is loaded. The ad views stay
        // invisible until renderSplash shows them.
        skipView.startCountDown();
        skipView.bringToFront();
        skipView.setVisibility(View.INVISIBLE);
        adLogo.setVisibility(View.INVISIBLE);
        adPicture.setVisibility(View.INVISIBLE);

        return true;
    }

    private boolean isValidIds(String codeId, String appId){
        // Empty or null ids already end the splash through notifyResult, so callers only need to
        // return when this gives false.
        if (codeId == null || codeId.length() == 0 || appId == null || appId.length() == 0) {
            notifyResult(false);
            return false;
        }else {
            return true;
        }
    }

    private void reportShow(ADParam adParam){
        LogUtil.d(HeadlineAdapter.TAG, "HeadlineNativeSplash showAD");
        // Marks the splash as showing when the SDK confirms the impression, then reports it
        // through the ADParam or tracks SHOW against codeId.
        isShowing = true;
        if(adParam != null){
            adParam.onADShow();
        }else{
            ADParam.splashTrack("headline", ADParam.EVENTStatus.SHOW, codeId);
        }
    }

    /**
     * Renders a preloaded ad whose image is already decoded, so nothing is downloaded here. If a
     * splash is already up, the new ADParam fails with "init ui failed" and the splash on screen
     * is kept.
     */
    void show(ADContainer adContainer, final TTNativeAd ad, ADParam adParam, Bitmap bitmap) {
        if(initViews(adContainer.getActivity(), adContainer)){
            isShowing = true;
            this.adParam = adParam;
            renderSplash(adContainer.getActivity(), ad, bitmap);
        }else{
            adParam.openFail("", "init ui failed");
            adParam.setStatusClosed();
        }
    }

    /**
     * natSplash：加载信息流广告和它的图片，打开时展示
     */
    public void loadSplash(final ADParam adParam) {
        // The preload always requests a portrait-sized 1080x1920 image, whatever the current
        // orientation.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adParam.getCode()).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            public void onError(int code, String msg) {
                adParam.setStatusLoadFail(String.valueOf(code), msg);
            }

            public void onFeedAdLoad(final List<TTFeedAd> ads) {
                // Requires at least one ad with a non-empty image list. The first image is then
                // downloaded using the application context.
                if (ads == null || ads.isEmpty() || ads.get(0).getImageList() == null || ads.get(0).getImageList().isEmpty()) {
                    adParam.setStatusLoadFail("", "Ad data is null");
                    return;
                }
                NewPictureLoader.getInstance().downPictureBitmap(SDKManager.getInstance().getApplication(), ads.get(0).getImageList().get(0).getImageUrl(), new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // The pair is stored and success reported only after the bitmap arrives,
                        // so an entry exists only once its image has loaded.
                        loadedAds.put(adParam.getId(), new Pair<TTNativeAd, Bitmap>(ads.get(0), bitmap));
                        adParam.setStatusLoadSuccess();
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        adParam.setStatusLoadFail("", msg);
                    }
                });
            }
        });
    }

    public void openSplash(ADParam adParam, ADContainer adContainer) {
        Pair<TTNativeAd, Bitmap> ad = loadedAds.get(adParam.getId());
        // The entry is removed before the null check, so each preloaded ad can be opened once. A
        // second open for the same id fails with "natSplash is not loaded".
        loadedAds.remove(adParam.getId());
        if (ad == null) {
            adParam.openFail("", "natSplash is not loaded");
            return;
        }
        show(adContainer, ad.first, adParam, ad.second);
    }

    /**
     * Launch-path splash that has no ADParam. It loads and renders in one go, and the outcome is
     * only tracked through splashTrack.
     */
    public void showSplash(String splashCode, String appId, String text) {
        LogUtil.i("SHLogUtil", "头条开屏");
        //创建一个 UI层
        if (initViews(SDKManager.getInstance().getCurrentActivity(), null)) {
            isShowing = true;
            // 启动闪屏没有 ADParam，不沿用上一次 natSplash 的
            adParam = null;
            //初始化
            LogUtil.i(HeadlineAdapter.TAG, "HeadlineNativeSplash appId=" + appId + " codeId=" + splashCode);
            if (!isValidIds(splashCode, appId)) {
                if (adParam != null) {
                    adParam.openFail("", "AppId or code is empty");
                    adParam.setStatusClosed();
                }
                return;
            }
            //载入过程
            HeadlineManager.getInstance().initSdk(appId);
            loadAd(SDKManager.getInstance().getCurrentActivity(), splashCode);
        }
    }

    /**
     * Clearing rootLayout lets initViews build a new splash, and makes renderSplash drop an image
     * that arrives after the splash has ended.
     */
    public void reset(){
        isShowing = false;
        UIConmentUtil.removeView(rootLayout);
        if (skipView != null) {
            skipView.stopCountDown();
        }
        rootLayout = null;
    }
}
