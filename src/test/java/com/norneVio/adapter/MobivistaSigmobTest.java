/*
 * Runs MobivistaAdapter and SigmobAdapter through load, open and close, and also calls
 * SigmobSplashAgent and NativeAdRenderView directly. Each test checks the ADParam status, the
 * views in the SDKManager layers, the game scripts and the log text. Unlike the headline tests,
 * param here takes the code, position and platform explicitly, and an empty code is used to force
 * a load or open failure. logged and logCount search log entries under every tag. Views are found
 * by their displayed text with findByText instead of by tag.
 */
package com.norneVio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeSplashView;
import com.brilavan.ad.nat.NewNativeMsgView;
import com.brilavan.creatorbridge.AppTestBase;
import com.norneVio.ADAgents.NativeAdRenderView;
import com.norneVio.ADAgents.SigmobSplashAgent;
import com.sigmob.windad.R;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADData;
import com.sigmob.windad.natives.WindNativeAdContainer;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Mintegral（mobivista）和 Sigmob：从适配器入口加载、展示、关闭
 */
public class MobivistaSigmobTest extends AppTestBase {

    @Test
    public void mvInterstitialShowsAndReportsSuccessWhenClosed() {
        MobivistaAdapter adapter = new MobivistaAdapter();
        ADParam param = param(11, "plaque", "mvPlaque", "plaquePos", "mobivista");
        adapter.load(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());

        adapter.open(param, container());
        idle(10);
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());
        // The TextView reading "close" sits on an overlay. After the click, the test checks that
        // the overlay was detached, not just the button.
        View close = findByText(activity.findViewById(android.R.id.content), "close");
        View overlay = (View) close.getParent();
        close.performClick();
        idle(10);
        assertNull(overlay.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"plaquePos#true#0##mobivista##\")"));

        // Opening a param that was never loaded logs OPENFAIL with "Interstital picture is not
        // ready" and sends a false VideoCallBack.
        ADParam notLoaded = param(12, "plaque", "mvPlaque", "plaquePos2", "mobivista");
        adapter.open(notLoaded, container());
        assertTrue(logged("plaquePos2 id=12 OPENFAIL :Interstital picture is not ready"));
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"plaquePos2#false#0##mobivista##\")"));
    }

    @Test
    public void mvNativeMsgIsShownByTheNativeViewAndTheCloseImageLoadsTheWaitingParam() {
        MobivistaAdapter adapter = new MobivistaAdapter();
        ADParam first = param(13, "msg", "mvMsg", "mvMsgPos", "mobivista", "width", "300", "height", "200", "substyle", "4");
        ADParam waiting = param(14, "msg", "mvMsg", "mvMsgPos2", "mobivista", "width", "300", "height", "200", "substyle", "4");
        adapter.load(first);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, first.getStatus());
        // A second msg load while the first ad is still loaded logs LOADFAIL ":ReLoad", yet this
        // ADParam reaches LoadSuccess later, after the first view's close image is clicked.
        adapter.load(waiting);
        assertTrue(logged("mvMsgPos2 id=14 LOADFAIL :ReLoad"));

        adapter.open(first, container());
        idle(10);
        ViewGroup layer = SDKManager.getInstance().getLayout("msg");
        NewNativeMsgView view = (NewNativeMsgView) layer.getChildAt(0);
        View adView = findByText(view, "ad");
        assertNotNull(adView);
        assertEquals(ADParam.ADItemStaus_Opened, first.getStatus());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"mvMsgPos#true#0##mobivista##\")"));
        assertTrue(logged("mvMsgPos id=13 SHOW"));
        adView.performClick();
        idle(10);
        assertTrue(scripts().contains("cc.ADManager.AdClicked(\"mvMsgPos\")"));

        // The view is detached right away, without an idle, and the waiting param only reaches
        // LoadSuccess after the looper runs.
        view.findViewById(R.id.img_close).performClick();
        assertNull(view.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, first.getStatus());
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, waiting.getStatus());
        adapter.open(waiting, container());
        idle(10);
        assertEquals(1, layer.getChildCount());
        // Closing from the game side removes the view, and logCount requires exactly one CLOSE log
        // for this param.
        adapter.close(waiting);
        assertEquals(0, layer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, waiting.getStatus());
        assertEquals(1, logCount("mvMsgPos2 id=14 CLOSE"));
    }

    @Test
    public void mvNativeMsgLoadsAfterAFailedLoadAndClosesAfterItsCloseImage() {
        MobivistaAdapter adapter = new MobivistaAdapter();
        // An empty code fails the load. The next param uses the same position with a real code and
        // must still load.
        ADParam failed = param(17, "msg", "", "mvMsgPos", "mobivista", "width", "300", "height", "200", "substyle", "4");
        adapter.load(failed);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadFail, failed.getStatus());
        ADParam param = param(18, "msg", "mvMsg", "mvMsgPos", "mobivista", "width", "300", "height", "200", "substyle", "4");
        adapter.load(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());

        adapter.open(param, container());
        idle(10);
        SDKManager.getInstance().getLayout("msg").findViewById(R.id.img_close).performClick();
        // 用户点了关闭图之后，游戏再关闭这个位置
        adapter.close(param);
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
    }

    @Test
    public void loadsStartedBeforeTheFirstArrivesKeepTheirOwnAd() {
        MobivistaAdapter mv = new MobivistaAdapter();
        ADParam plaque = param(15, "plaque", "mvPlaque", "plaquePos", "mobivista");
        // All six loads start before the looper runs, each real code followed by an empty-code
        // load of the same type. The checks then show that the first param of each pair still
        // loads and opens its own ad.
        mv.load(plaque);
        mv.load(param(16, "plaque", "", "plaquePos2", "mobivista"));
        SigmobAdapter sm = new SigmobAdapter();
        ADParam msg = param(35, "msg", "smMsg", "smMsgPos", "sigmob", "substyle", "4");
        sm.load(msg);
        sm.load(param(36, "msg", "", "smMsgPos2", "sigmob"));
        ADParam splash = param(37, "splash", "smSplash", "smSplashPos", "sigmob");
        sm.load(splash);
        sm.load(param(38, "splash", "", "smSplashPos2", "sigmob"));
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, msg.getStatus());

        mv.open(plaque, container());
        idle(10);
        assertEquals(ADParam.ADItemStaus_Opened, plaque.getStatus());
        sm.open(splash, container());
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        // The last child of the splash layer is the newest one, and its splash_container must hold
        // the text "ad".
        assertNotNull(findByText(layer.getChildAt(layer.getChildCount() - 1).findViewById(R.id.splash_container), "ad"));
        idle(3100);
    }

    @Test
    public void sigmobSplashOfAParamShowsAndClosesAtTheCountdownsEnd() {
        SigmobAdapter adapter = new SigmobAdapter();
        ADParam param = param(21, "splash", "smSplash", "smSplashPos", "sigmob");
        adapter.load(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());

        adapter.open(param, container());
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        View shown = layer.getChildAt(layer.getChildCount() - 1);
        assertNotNull(findByText(shown.findViewById(R.id.splash_container), "ad"));
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());

        // 3100 ms of looper time is enough for the splash countdown to end. The view is detached
        // and a true VideoCallBack is sent.
        idle(3100);
        assertNull(shown.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"smSplashPos#true#0##sigmob##\")"));
    }

    @Test
    public void sigmobLaunchSplashStartsTheSdkShowsAndTracks() {
        SigmobSplashAgent.getInstance().openSplash("smLaunch", "smApp", "smKey");
        idle(10);
        assertTrue(logged("splashTrack sigmob LOADSUCC smLaunch"));
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        ViewGroup shown = (ViewGroup) layer.getChildAt(layer.getChildCount() - 1);
        ((View) findByText(shown, "ad").getParent()).performClick();
        idle(10);
        assertTrue(logged("splashTrack sigmob CLICKED smLaunch"));

        idle(3000);
        assertTrue(logged("splashTrack sigmob CLOSE smLaunch"));
        assertNull(shown.getParent());

        // With an empty first argument the agent logs LOADFAIL. The pattern keeps its trailing
        // space, so it matches that line whatever follows.
        SigmobSplashAgent.getInstance().openSplash("", "smApp", "smKey");
        idle(10);
        assertTrue(logged("splashTrack sigmob LOADFAIL "));
    }

    @Test
    public void sigmobMsgBindsTheAdToTheNativeViewsButtonAndCloses() {
        SigmobAdapter adapter = new SigmobAdapter();
        ADParam param = param(31, "msg", "smMsg", "smMsgPos", "sigmob", "substyle", "4");
        adapter.load(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        // Loading fills the ADParam native data: a big bitmap and the title "Ad title 1".
        assertNotNull(param.getNativeData().getBigBitmap());
        assertEquals("Ad title 1", param.getNativeData().getTitle());

        adapter.open(param, container());
        ViewGroup layer = SDKManager.getInstance().getLayout("msg");
        View button = layer.findViewById(R.id.dialog_btn);
        ImageView picture = layer.findViewById(R.id.img_big);
        // The 16-pixel-wide bitmap shown in img_big is the loaded ad's picture.
        assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"smMsgPos#true#0##sigmob##\")"));
        button.performClick();
        idle(10);
        assertTrue(scripts().contains("cc.ADManager.AdClicked(\"smMsgPos\")"));

        adapter.close(param);
        assertEquals(0, layer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        // logCount must be exactly 1, so the close is logged once.
        assertEquals(1, logCount("smMsgPos id=31 CLOSE"));

        // 替身对非空代码位总会给出广告，"-19"（没有广告数据）走不到；空代码位得到 SDK 的错误
        ADParam noCode = param(32, "msg", "", "smMsgPos2", "sigmob");
        adapter.load(noCode);
        idle(10);
        assertTrue(logged("smMsgPos2 id=32 LOADFAIL 600000:placement id is empty"));
    }

    @Test
    public void sigmobNativeSplashShowsInTheSplashViewAndSucceedsAtTheCountdownsEnd() {
        SigmobAdapter adapter = new SigmobAdapter();
        ADParam param = param(33, "natSplash", "smNatSplash", "smNatSplashPos", "sigmob");
        adapter.load(param);
        idle(10);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());

        adapter.open(param, container());
        ViewGroup layer = SDKManager.getInstance().getLayout("natSplash");
        NativeSplashView view = (NativeSplashView) layer.getChildAt(0);
        // The app_name view shows "CreatorBridge".
        assertEquals("CreatorBridge", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());
        view.findViewById(R.id.dialog_dy_btn).performClick();
        // 1500 ms after the click, the label reads "跳过3s" and no success callback has been sent
        // yet. The success callback arrives only when the countdown ends, after 2600 ms more.
        idle(1500);
        assertTrue(scripts().contains("cc.ADManager.AdClicked(\"smNatSplashPos\")"));
        assertEquals("跳过3s", ((TextView) view.findViewById(R.id.close_view)).getText().toString());
        assertFalse(scripts().contains("cc.ADManager.VideoCallBack(\"smNatSplashPos#true#0##sigmob##\")"));

        idle(2600);
        assertEquals(0, layer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"smNatSplashPos#true#0##sigmob##\")"));

        // An empty-code native splash is loaded and then opened, and the open sends a false
        // VideoCallBack.
        ADParam noCode = param(34, "natSplash", "", "smNatSplashPos2", "sigmob");
        adapter.load(noCode);
        idle(10);
        adapter.open(noCode, container());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"smNatSplashPos2#false#0##sigmob##\")"));
    }

    @Test
    public void renderViewBindsTheAdIntoTheGivenView() {
        // Loads through the Sigmob SDK classes directly with empty listeners. idle(10) lets the
        // load finish before the first ad is taken.
        WindNativeUnifiedAd unifiedAd = new WindNativeUnifiedAd(activity, new WindNativeAdRequest("smNative", null, 1, null));
        unifiedAd.loadAd(new WindNativeUnifiedAd.NativeAdLoadListener() {
            @Override
            public void onError(WindAdError error, String placementId) {
            }

            @Override
            public void onFeedAdLoad(String placementId) {
            }
        });
        idle(10);
        NativeADData ad = unifiedAd.getNativeADDataList().get(0);
        FrameLayout adView = new FrameLayout(activity);
        View button = new View(activity);
        adView.addView(button);
        WindNativeAdContainer container = new WindNativeAdContainer(activity);

        // connectAdToView must put adView inside the given container. A click on the button listed
        // in NativeAdRenderView must reach the ad as "onADClicked".
        ad.connectAdToView(activity, container, new NativeAdRenderView(adView, Collections.singletonList(button)));
        assertSame(container, adView.getParent());
        button.performClick();
        idle(10);
        assertTrue(logged("onADClicked"));
    }

    /**
     * Reads keyValues as key, value pairs, as in the headline tests, so an odd count throws at the
     * last key.
     */
    private static ADParam param(int id, String type, String code, String position, String platform, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(id, type, code, position, platform, params);
    }

    /**
     * Searches depth first for a TextView whose text equals the given string exactly. Children are
     * scanned from last to first, so the most recently added match wins. It returns null when
     * nothing matches, including for a null view.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean logged(String text) {
        return logCount(text) > 0;
    }

    /**
     * Counts every log entry under any tag whose message contains the text, and skips entries with
     * a null message. A count, not a yes or no, lets tests assert that an event was logged exactly
     * once.
     */
    private static int logCount(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
