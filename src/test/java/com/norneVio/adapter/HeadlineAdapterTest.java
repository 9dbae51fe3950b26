/*
 * Runs each HeadlineAdapter ad type through load, open and close under Robolectric, then checks
 * the ADParam status, the views placed in the SDKManager layers, and what the game received. A
 * test builds an ADParam and calls load, then open. It advances the main looper with the inherited
 * idle and clicks views it finds by tag. Game output is read through scripts(), which keeps only
 * cc.ADManager calls. Events are read from ShadowLog entries tagged "ADParam". The launch-splash
 * tests check a splash that the activity opens on its own, without any adapter call.
 */
package com.norneVio.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ad.headline.HeadlineSplash;
import com.ad.headline.HeadlineSplashAd;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.creatorbridge.AppTestBase;
import com.brilavan.creatorbridge.CreatorWbActivity;
import com.brilavan.mediation.ad.headline.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * 穿山甲（headline）广告：每种广告从 HeadlineAdapter 走一遍，结果看 ADParam 和游戏收到的 JS
 */
public class HeadlineAdapterTest extends AppTestBase {

    /**
     * JUnit creates a new test-class instance for each test method, so every test starts with a
     * fresh adapter.
     */
    private final HeadlineAdapter adapter = new HeadlineAdapter();

    /**
     * Reads keyValues as key, value pairs, so an odd count throws at the last key. For example,
     * param(2, "plaque") gives code "900002", position "plaque_pos" and platform "headline".
     */
    private static ADParam param(int id, String type, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(id, type, "90000" + id, type + "_pos", "headline", params);
    }

    /** 游戏收到的展示结果 */
    private static String result(String adName, boolean success) {
        // For example, result("plaque_pos", true) gives
        // cc.ADManager.VideoCallBack("plaque_pos#true#0##headline##"), which is compared as an
        // exact string.
        return "cc.ADManager.VideoCallBack(\"" + adName + "#" + success + "#0##headline##\")";
    }

    private static List<String> results() {
        List<String> results = new ArrayList<>();
        // Keeps the order of the scripts and drops any that are not cc.ADManager calls, so a test
        // can assert the exact sequence of game callbacks.
        for (String script : scripts()) {
            if (script.startsWith("cc.ADManager.")) {
                results.add(script);
            }
        }
        return results;
    }

    /** ADParam 上报的事件（EventUtil 之前的日志） */
    private static boolean logged(String text) {
        // Uses a substring match, so a pattern without a code, such as "splashTrack headline
        // LOADFAIL", matches the event for any code.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void click(String tag) {
        // Searches the whole decor view and throws NullPointerException if no view has the tag.
        // The idle(0) call then runs the work the click posted, so status changes can be seen.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle(0);
    }

    /** 图片在子线程下载，等它回到主线程 */
    private static void awaitStatus(ADParam param, int status) throws InterruptedException {
        // Polls at most 100 times with a 20 ms sleep, about 2 s, and runs the looper each time so
        // posted callbacks from the background download arrive. If the status is never reached,
        // the final assert reports the last status.
        for (int i = 0; i < 100 && param.getStatus() != status; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(status, param.getStatus());
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses() {
        ADParam banner = param(1, "banner");
        adapter.load(banner);
        adapter.open(banner, container());
        idle(0);
        // The banner is checked through the shared "banner" layer, not the container passed to
        // open.
        ViewGroup layer = SDKManager.getInstance().getLayout("banner");
        View view = layer.getChildAt(0);
        assertEquals(R.id.dn_id_banner, view.getId());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertEquals(ADParam.ADItemStaus_Opened, banner.getStatus());
        // This banner click is the one AdClicked call expected in results().
        view.performClick();
        click("close");
        assertEquals(0, layer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, banner.getStatus());
        // banner 的展示结果不交给游戏，点击交给游戏
        assertEquals(Collections.singletonList("cc.ADManager.AdClicked(\"banner_pos\")"), results());
    }

    @Test
    public void plaqueLoadsOpensAndClosesWithSuccess() {
        ADParam plaque = param(2, "plaque");
        adapter.load(plaque);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, plaque.getStatus());
        adapter.open(plaque, container());
        idle(0);
        assertEquals(ADParam.ADItemStaus_Opened, plaque.getStatus());
        click("close");
        assertEquals(ADParam.ADItemStaus_Closed, plaque.getStatus());
        assertEquals(Collections.singletonList(result("plaque_pos", true)), results());
    }

    @Test
    public void msgIsPlacedWithCloseIconAndLogoAndCloses() {
        // The x, y, width and height params become the left margin, top margin and size of the ad
        // container's parent: 10, 20, 300 and 200.
        ADParam msg = param(3, "msg", "x", "10", "y", "20", "width", "300", "height", "200");
        adapter.load(msg);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, msg.getStatus());
        adapter.open(msg, container());
        idle(0);
        ViewGroup adContainer = (ViewGroup) activity.findViewById(R.id.fl_ad_container);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) adContainer.getParent()).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // 广告、关闭按钮、广告标识
        assertEquals(3, adContainer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Opened, msg.getStatus());
        // Child 1 is the close button, as the order in the comment above gives, and clicking it
        // removes the whole container.
        adContainer.getChildAt(1).performClick();
        assertNull(activity.findViewById(R.id.fl_ad_container));
        assertEquals(ADParam.ADItemStaus_Closed, msg.getStatus());
        assertEquals(Collections.singletonList(result("msg_pos", true)), results());
        // 再次打开的消息横幅同样有关闭按钮和广告标识，可以关闭
        adapter.load(msg);
        idle(0);
        adapter.open(msg, container());
        idle(0);
        adContainer = (ViewGroup) activity.findViewById(R.id.fl_ad_container);
        assertEquals(3, adContainer.getChildCount());
        adContainer.getChildAt(1).performClick();
        assertNull(activity.findViewById(R.id.fl_ad_container));
    }

    @Test
    public void splashWithParamShowsAndSkipGivesOneSuccess() {
        ADParam splash = param(4, "splash");
        adapter.load(splash);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, splash.getStatus());
        adapter.open(splash, container());
        idle(0);
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        assertEquals(1, layer.getChildCount());
        assertEquals(R.id.headline_splash_layout, layer.getChildAt(0).getId());
        assertEquals(ADParam.ADItemStaus_Opened, splash.getStatus());
        click("skip");
        assertEquals(0, layer.getChildCount());
        assertEquals(ADParam.ADItemStaus_Closed, splash.getStatus());
        assertEquals(Collections.singletonList(result("splash_pos", true)), results());
    }

    @Test
    public void rewardVideoPlaysThroughAndRewards() {
        ADParam video = param(5, "video");
        adapter.load(video);
        // The video is not ready after 1000 ms of looper time but is ready by 2000 ms, so the
        // first check expects Idle.
        idle(1000);
        assertEquals(ADParam.ADItemStaus_Idle, video.getStatus());
        idle(1000);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, video.getStatus());
        adapter.open(video, container());
        idle(1000);
        // The reward is seen only in the ADParam log, not in results().
        assertTrue(logged("video_pos id=5 REWARD"));
        click("close");
        assertEquals(ADParam.ADItemStaus_Closed, video.getStatus());
        assertEquals(Collections.singletonList(result("video_pos", true)), results());
    }

    @Test
    public void fullScreenVideoShowsAndClosesWithSuccess() {
        ADParam video = param(6, "plaqueVideo");
        adapter.load(video);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, video.getStatus());
        adapter.open(video, container());
        idle(0);
        assertEquals(ADParam.ADItemStaus_Opened, video.getStatus());
        click("close");
        assertEquals(ADParam.ADItemStaus_Closed, video.getStatus());
        assertEquals(Collections.singletonList(result("plaqueVideo_pos", true)), results());
    }

    /** 启动时 MmChnlConfig.txt 里的 headline 闪屏已经打开：看它做了什么 */
    @Test
    public void launchSplashIsTrackedAndDismissedAtTimeOver() {
        // Nothing is loaded here: these log lines come from the splash the activity opens when it
        // starts.
        assertTrue(logged("splashTrack headline LOADSUCC 887000001"));
        assertTrue(logged("splashTrack headline SHOW 887000001"));
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        assertEquals(1, layer.getChildCount());
        ((View) layer.findViewWithTag("skip").getParent()).performClick();
        assertTrue(logged("splashTrack headline CLICKED 887000001"));
        idle(2500);
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void nativeSplashShowsCountsDownAndEnds() throws InterruptedException {
        ADParam natSplash = param(8, "natSplash");
        adapter.load(natSplash);
        idle(0);
        // Uses awaitStatus because a single idle(0) is not enough for the background image load.
        awaitStatus(natSplash, ADParam.ADItemStaus_LoadSuccess);
        adapter.open(natSplash, container());
        idle(0);
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        TextView skip = (TextView) layer.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The label counts down one second per 1000 ms of looper time: 5s at open, 4s after 1000
        // ms. After 5000 ms in all, the view is gone.
        assertEquals("跳过 5s", skip.getText().toString());
        assertEquals(ADParam.ADItemStaus_Opened, natSplash.getStatus());
        idle(1000);
        assertEquals("跳过 4s", skip.getText().toString());
        idle(4000);
        assertNull(layer.findViewById(R.id.skip_view));
        assertEquals(ADParam.ADItemStaus_Closed, natSplash.getStatus());
        assertEquals(Collections.singletonList(result("natSplash_pos", true)), results());
        // 没有代码位的启动原生闪屏立即失败
        HeadlineSplashAd.getInstance().showSplash("", "5000001", "");
        assertTrue(logged("splashTrack headline LOADFAIL"));
        assertNull(layer.findViewById(R.id.skip_view));
    }

    @Test
    public void opensWithoutWhatTheyNeedFail() {
        // A null container makes the banner fail with "adContainer is null". The expected results
        // list has no banner entry, only the other five failures.
        adapter.open(param(11, "banner"), null);
        adapter.open(param(12, "plaque"), container());
        // The msg is never loaded, so it fails with "Msg view is null" and no width or height is
        // needed.
        adapter.open(param(13, "msg", "x", "0", "y", "0"), container());
        // 没有加载的视频、闪屏、全屏视频
        adapter.open(param(14, "video"), container());
        adapter.open(param(15, "splash"), container());
        adapter.open(param(16, "plaqueVideo"), container());
        assertTrue(logged("banner_pos id=11 OPENFAIL :adContainer is null"));
        assertTrue(logged("plaque_pos id=12 OPENFAIL :expressAd is null"));
        assertTrue(logged("msg_pos id=13 OPENFAIL :Msg view is null"));
        assertEquals(Arrays.asList(result("plaque_pos", false), result("msg_pos", false), result("video_pos", false),
                result("splash_pos", false), result("plaqueVideo_pos", false)), results());
    }

    /** 竖屏下启动原生闪屏（应用图标是图层图）：展示、倒计时结束，不上报加载失败 */
    @Test
    public void launchNativeSplashWithLayerIconShowsAndEndsWithoutLoadFail() throws InterruptedException {
        // Sets the app icon to a LayerDrawable wrapping a 48x48 bitmap, so the launch native
        // splash must handle an icon that is not a BitmapDrawable.
        Drawable icon = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new LayerDrawable(new Drawable[]{icon}));
        HeadlineSplashAd.getInstance().showSplash("900017", "5000001", "");
        // Polls the log the same way awaitStatus polls the status, for at most about 2 s.
        for (int i = 0; i < 100 && !logged("splashTrack headline SHOW 900017"); i++) {
            Thread.sleep(20);
            idle(0);
        }
        ViewGroup layer = SDKManager.getInstance().getLayout("splash");
        assertEquals(View.VISIBLE, layer.findViewById(R.id.img_check_immediately).getVisibility());
        // 5000 ms covers the countdown. The view must then be gone, and no LOADFAIL may have been
        // logged.
        idle(5000);
        assertNull(layer.findViewById(R.id.skip_view));
        assertFalse(logged("splashTrack headline LOADFAIL"));
    }

    @Test
    public void launchSplashLoadErrorTracksLoadFailAndDismisses() {
        // An empty first argument makes openSplash log LOADFAIL, and after idle(0) the splash
        // layer is left empty.
        HeadlineSplash.getInstance().openSplash("", "5000001", "");
        idle(0);
        assertTrue(logged("splashTrack headline LOADFAIL"));
        assertEquals(0, SDKManager.getInstance().getLayout("splash").getChildCount());
    }

    /** 带参数的闪屏之后，Activity 重建时的启动闪屏仍然上报并在结束时关闭 */
    @Test
    public void launchSplashAfterAParamSplashIsStillTrackedAndDismissed() {
        ADParam splash = param(9, "splash");
        adapter.load(splash);
        idle(0);
        adapter.open(splash, container());
        // The parameterised splash closes by itself within 3000 ms of looper time.
        idle(3000);
        assertEquals(ADParam.ADItemStaus_Closed, splash.getStatus());
        // Destroys the activity and builds a new one into the inherited controller and activity
        // fields. Clearing ShadowLog first means the SHOW check can only match the new launch.
        controller.pause().stop().destroy();
        ShadowLog.reset();
        controller = Robolectric.buildActivity(CreatorWbActivity.class).setup();
        activity = controller.get();
        idle(0);
        assertTrue(logged("splashTrack headline SHOW"));
        idle(3000);
        assertEquals(0, SDKManager.getInstance().getLayout("splash").getChildCount());
    }
}
