/*
 * Shows Sigmob splash ads along two paths. openSplash(code, appId, appKey) starts the SDK, then
 * loads and shows at once into an inflated layout that is added to the host's "splash" layout on
 * load, reporting through static splashTrack events. loadSplash preloads an ad per ADParam and
 * stores it by id once it has loaded, and openSplash(adParam, container) later shows the stored ad
 * in a fresh layout inside the host container. Both paths end in gotoMainActivity and
 * removeSplash, which share rootView and isADShowing for the one splash currently held.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norneVio.adapter.SigmobAdapter;
import com.sigmob.windad.R;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

public class SigmobSplashAgent {
    private static SigmobSplashAgent sigmobSplashAgent;
    private WindSplashAD mWindSplashAD;
    private String code;
    private RelativeLayout rootView;
    private SparseArray<WindSplashAD> windSplashADSparseArray = new SparseArray<>();
    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static SigmobSplashAgent getInstance(){
        if(sigmobSplashAgent == null){
            sigmobSplashAgent = new SigmobSplashAgent();
        }
        return sigmobSplashAgent;
    }
    public boolean isAdOpen = false;
    /**
     * True from the moment a show starts until removeSplash. It decides whether the 6-second check
     * closes the splash and whether CLOSE is tracked.
     */
    private boolean isADShowing = false;

    public void openSplash(final String code,String appId,String appKey) {
        // Kept so that gotoMainActivity can tag the CLOSE event with the same code.
        this.code = code;

        WindAds ads = WindAds.sharedAds();
        ads.startWithOptions(SDKManager.getInstance().getApplication(),
                new WindAdOptions(appId, appKey, false));

        HashMap<String, Object> parameters = new HashMap<>();

        WindSplashAdRequest request = new WindSplashAdRequest(code,
                "",
                parameters);
        // Both request paths use the same settings: auto-hide disabled and a fetch delay of 5.
        request.setDisableAutoHideAd(true);
        request.setFetchDelay(5);

        LogUtil.i(SigmobAdapter.TAG,"SDKManager.getInstance().getCurrentActivity() = "+(SDKManager.getInstance().getCurrentActivity() == null));
        // The listener is built before rootView is inflated below. Its load callback relies on
        // rootView having been set by the time the SDK reports success.
        mWindSplashAD = new WindSplashAD(SDKManager.getInstance().getCurrentActivity(), request,
                new WindSplashADListener() {
                    @Override
                    public void onSplashAdSuccessPresent() {
                        LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdSuccessPresent");

                    }

                    @Override
                    public void onSplashAdSuccessLoad() {
                        LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdSuccessLoad");

                        ADParam.splashTrack("sigmob",ADParam.EVENTStatus.LOADSUCC,code);
                        // An empty click listener makes rootView consume taps, so they do not
                        // reach the views underneath the splash.
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        SDKManager.getInstance().getLayout("splash").addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // This is a 6000 ms check: if the splash is still showing, it is closed as
                        // if onSplashClosed had fired. For example, if onSplashClosed already ran
                        // at 4 s, isADShowing is false at 6 s and nothing happens.
                        HandlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isADShowing){
                                    Log.i(SigmobAdapter.TAG,"SigmobSplashAgent 闪屏未正常关闭");
                                    gotoMainActivity(null);
                                }
                            }
                        },6000);
                    }

                    @Override
                    public void onSplashAdFailToLoad(WindAdError windAdError, String placementId) {
                        LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdFailToLoad"+windAdError.getMessage()+"--s = "+placementId);
                        ADParam.splashTrack("sigmob",ADParam.EVENTStatus.LOADFAIL,code);
                        // rootView is inflated but not yet added on this path; removeSplash still
                        // clears it and the showing flag.
                        removeSplash();
                    }

                    @Override
                    public void onSplashAdClicked() {
                        LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashAdClicked");
                        ADParam.splashTrack("sigmob",ADParam.EVENTStatus.CLICKED,code);

                    }

                    @Override
                    public void onSplashClosed() {
                        LogUtil.i(SigmobAdapter.TAG,"cool SigmobSplashAgent onSplashClosed");
                        gotoMainActivity(null);
                    }
                }
        );
        // The layout is inflated without a parent and only added to the host layout in
        // onSplashAdSuccessLoad.
        rootView = (RelativeLayout) SDKManager.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.sigmob_activity_splash, null);
        mWindSplashAD.loadAdAndShow(rootView);
        // Set after loadAdAndShow so that the 6-second check and CLOSE tracking treat this splash
        // as showing.
        isADShowing = true;
    }

    public void loadSplash(final ADParam adParam) {
        HashMap<String, Object> parameters = new HashMap<>();

        WindSplashAdRequest request = new WindSplashAdRequest(adParam.getCode(),
                "",
                parameters);
        request.setDisableAutoHideAd(true);
        request.setFetchDelay(5);

        //创建开屏；回调里用这次创建的广告，mWindSplashAD 可能已被别的加载或展示换掉
        LogUtil.i(SigmobAdapter.TAG,"SDKManager.getInstance().getCurrentActivity()"+SDKManager.getInstance().getCurrentActivity());
        // A one-element array lets the anonymous listener reach the ad object created in the same
        // statement, which a plain local could not do in its own initializer.
        final WindSplashAD[] loadingAD = new WindSplashAD[1];
        mWindSplashAD = loadingAD[0] = new WindSplashAD(SDKManager.getInstance().getCurrentActivity(), request,
                new WindSplashADListener() {
                    @Override
                    public void onSplashAdSuccessPresent() {
                        LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdSuccessPresent");
                    }

                    @Override
                    public void onSplashAdSuccessLoad() {
                        LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdSuccessLoad");
                        adParam.setStatusLoadSuccess();
                        // Stored only on success, so a failed load leaves no entry and the later
                        // open call shows nothing.
                        windSplashADSparseArray.put(adParam.getId(),loadingAD[0]);
                    }

                    @Override
                    public void onSplashAdFailToLoad(WindAdError windAdError, String placementId) {
                        LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdFailToLoad"+windAdError.getMessage()+"--s = "+placementId);

                        adParam.setStatusLoadFail(String.valueOf(windAdError.getErrorCode()),windAdError.getMessage());
                    }

                    @Override
                    public void onSplashAdClicked() {
                        LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashAdClicked");
                       adParam.onClicked();
                    }

                    @Override
                    public void onSplashClosed() {
                        LogUtil.i(SigmobAdapter.TAG,"SigmobSplashAgent onSplashClosed");
                        // Closing a preloaded splash reports open success and then closed to its
                        // ADParam.
                        gotoMainActivity(adParam);
                    }
                }
        );

        //加载广告
        mWindSplashAD.loadAdOnly();
    }
    public void openSplash(ADParam adParam, final ADContainer container){
        // If nothing was stored for this id, no view is shown and adParam gets no callback here.
        mWindSplashAD = windSplashADSparseArray.get(adParam.getId());
        Log.i(SigmobAdapter.TAG,"mWindSplashAD.isready ="+(mWindSplashAD != null && mWindSplashAD.isReady()));
        if(mWindSplashAD != null){
                // A new layout is inflated for each show and replaces rootView. The ad goes into
                // its splash_container child, while the whole layout is added to the container
                // under "splash".
                rootView = (RelativeLayout) SDKManager.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.sigmob_activity_splash, null);
                ViewGroup group =  rootView.findViewById(R.id.splash_container);
                mWindSplashAD.showAd(group);
                container.addADView(rootView,"splash");
                adParam.onADShow();
                isADShowing = true;
        }
    }
    /**
     * With an ADParam it reports success and closed. Without one, CLOSE is tracked only while
     * still showing, so a second call after removeSplash does not track again.
     */
    void gotoMainActivity(ADParam adParam) {
        if(adParam != null){
            adParam.openSuccess();
            adParam.setStatusClosed();
        }else{
            if (isADShowing) {
                ADParam.splashTrack("sigmob",ADParam.EVENTStatus.CLOSE,code);
            }
        }
        removeSplash();
    }
    public void removeSplash(){
        // Clears the shared view and flag, ending the current splash for both paths.
        UIConmentUtil.removeView(rootView);
        rootView = null;
        isADShowing = false;
    }
}
