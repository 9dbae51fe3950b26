/*
 * Renders a windad NativeADData into a view supplied by the caller. createView returns that view
 * for any viewType. renderAdView finds the close image, big image and media container by id and
 * registers the click views and close image with the ad. For the video pattern it binds the media
 * container and starts playback. The event and video listeners only log.
 */
package com.norneVio.ADAgents;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.R;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdRender;
import com.brilavan.ad.common.SDKManager;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRenderView implements WindNativeAdRender<NativeADData> {
    private static final String TAG = "NativeAdRenderView";
    private View view;
    private List<View> clickableViews;
    private View imgDislike;
    private ImageView imgBig;
    private View mediaContainer;

    /**
     * Every createView call returns this same view, so one instance serves one ad view.
     */
    public NativeAdRenderView(View view, List<View> clickableViews) {
        this.clickableViews = clickableViews;
        this.view = view;


    }
    @Override
    public View createView(Context context, int viewType) {

        return view;
    }


    /**
     * The view must contain the img_close, img_big and fl_mediaViewContainer ids from the windad
     * resources; lookups that find nothing leave the fields null.
     */
    @Override
    public void renderAdView(View view, NativeADData advertisement) {//绑定点击事件
        imgDislike = view.findViewById(R.id.img_close);
        imgBig = view.findViewById(R.id.img_big);
        mediaContainer = view.findViewById(R.id.fl_mediaViewContainer);


        int adPatternType = advertisement.getAdPatternType();


        //如果是多图广告则使用bindImageViews
        List<ImageView> imageViewList = new ArrayList<>();

        // The same clickableViews list goes into both view-list arguments, the close image is
        // passed as the dislike view, and the application context is used rather than an activity.
        advertisement.bindViewForInteraction(SDKManager.getInstance().getApplication(), view, clickableViews, clickableViews,imgDislike, new NativeADEventListener() {
            @Override
            public void onADExposed() {
                //此回调为SDK内部曝光，此时评估有效曝光
                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
                //点击回调
                Log.d(TAG, "onADClicked: ");
            }

            @Override
            public void onADError(WindAdError error) {
                //渲染或绑定view发生错误
                Log.d(TAG, "onADError error code :" + error.toString());
            }

            @Override
            public void onADStatusChanged(String type) {
                //该回调目前仅针对应用下载类广告，应用下载状态发生变化时，都会触发该回调
                //具体下载状态参照NativeADData的标志
                Log.d(TAG, "onADStatusChanged: " + type);
            }
        });

        // The image list is filled nowhere before this check, so the code falls through to the
        // pattern-type branch.
        if (!imageViewList.isEmpty()) {
            advertisement.bindImageViews(SDKManager.getInstance().getApplication(), imageViewList, 0);
        } else {
            // Pattern type 4 is the video style; other patterns get only the click binding made
            // above.
            if (adPatternType == 4) { //视频广告样式
                // The media container is cast to ViewGroup, so the layout must make
                // fl_mediaViewContainer a ViewGroup or the cast throws.
                advertisement.bindMediaView(SDKManager.getInstance().getApplication(), (ViewGroup) mediaContainer, new NativeADData.NativeADMediaListener() {
                    @Override
                    public void onVideoStart() {
                        Log.d(TAG, "onVideoStart: ");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d(TAG, "onVideoPause: ");
                    }

                    @Override
                    public void onVideoResume() {
                        Log.d(TAG, "onVideoResume: ");
                    }

                    @Override
                    public void onVideoCompleted() {
                        Log.d(TAG, "onVideoCompleted: ");
                    }

                    @Override
                    public void onVideoError(WindAdError error) {
                        Log.d(TAG, "onVideoError: " + error.toString());
                    }

                    @Override
                    public void onVideoLoad() {
                        Log.d(TAG, "onVideoLoad: ");
                    }
                });

                //开始播放视频
                advertisement.startVideo();
            }


        }
    }





}
