/*
 * Drives the native ad views inside the launched game activity. Each test builds an ad parameter
 * and its native data, then creates a message, splash or embedded view and calls showAd. It then
 * checks which SDK layout holds the view, its layout params and texts, the click views handed to
 * the register listener, the parameter's status, and the bridge scripts or log lines produced. The
 * helpers at the end build parameters from key/value pairs, collect registered click views, and
 * search the Robolectric log.
 */
package com.brilavan.ad.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.creatorbridge.AppTestBase;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * 原生广告视图：按广告源的原生数据构造并 showAd
 */
public class NativeViewsTest extends AppTestBase {

    @Test
    public void msgViewShowsThePictureAtXYAndClosesOnItsCloseView() {
        // Substyle 4 is the picture layout that succeeds here. The xdelay of 500 lines up with the
        // 500 ms idle below, after which the close view becomes visible.
        ADParam param = param(1, "msg", "msgPos", "substyle", "4", "xdelay", "500");
        NativeAdData data = new NativeAdData(activity, param);
        // The big bitmap is the picture the view shows; without it the noPicture case in
        // brokenAdsFailTheirOpen fails its open with -12.
        data.setBigBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        // The listener must be set before showAd, because registered is filled only by the
        // listener's callback and not by the view itself.
        List<View> registered = register(data);

        NewNativeMsgView view = new NewNativeMsgView(activity, data);
        // The arguments are 600, 600, 10, 20; the assertions below check a width of 600, a left
        // margin of 10 and a top margin of 20.
        view.showAd(param, 600, 600, 10, 20);

        assertSame(SDKManager.getInstance().getLayout("msg"), view.getParent());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(600, lp.width);
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals("猜你喜欢", text(view, R.id.title_text));
        assertEquals("猜你喜欢", text(view, R.id.dialog_text));
        TextView button = view.findViewById(R.id.dialog_btn);
        assertEquals("点击查看", button.getText().toString());
        // The button width comes from the view width: 600 * 3 / 7 is 1800 / 7, which integer
        // division truncates to 257.
        assertEquals(600 * 3 / 7, button.getLayoutParams().width);
        assertNotNull(view.findViewById(R.id.img_big));
        assertNotNull(view.findViewWithTag("bgImage"));
        assertNotNull(view.findViewById(R.id.img_logo));
        assertTrue(registered.contains(button));
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());
        // The script carries the position, a success flag, 0, two empty fields with the source
        // "test" between them, and ends with two more empty fields.
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"msgPos#true#0##test##\")"));

        View close = view.findViewById(R.id.close_view);
        // The close view starts invisible and turns visible only after 500 ms of main-looper time.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertNull(view.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, param.getStatus());
    }

    @Test
    public void launchSplashViewTracksThroughSplashTrack() {
        // Id -1 and an empty position. The agent name natAgent appears in every splashTrack line,
        // followed by the code "code" that the param helper sets.
        ADParam param = param(-1, "natSplash", "", "adAgentName", "natAgent");
        NativeAdData data = new NativeAdData(activity, param);
        data.setMediaView(new View(activity));
        // 宿主应用的名字写成字面字符串：labelRes 为 0
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Game";

        NativeSplashView view = new NativeSplashView(activity, data);
        // The app name is already set when the view is constructed, before showAd runs.
        assertEquals("Game", text(view, R.id.app_name));
        view.showAd(param, null);
        assertSame(SDKManager.getInstance().getLayout("natSplash"), view.getParent());
        // SELFSHOW is checked right after showAd. LOADSUCC, SHOW and CLOSE are only asserted after
        // the close click.
        assertTrue(logged("splashTrack natAgent SELFSHOW code"));

        view.findViewById(R.id.close_view).performClick();
        assertNull(view.getParent());
        assertTrue(logged("splashTrack natAgent LOADSUCC code"));
        assertTrue(logged("splashTrack natAgent SHOW code"));
        assertTrue(logged("splashTrack natAgent CLOSE code"));
        // The splash reports only through log lines, so the JS bridge receives no script.
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void embeddedViewPlacesItsViewsInTheBoundingBoxOfTheGameRects() {
        // No extra params are needed: the embedded view takes all of its geometry from the JSON
        // passed to showAd.
        ADParam param = param(3, "msg", "embedPos");
        NativeAdData data = new NativeAdData(activity, param);
        View media = new View(activity);
        data.setMediaView(media);
        List<View> registered = register(data);

        NativeEmbeddedAdView view = new NativeEmbeddedAdView(activity, data);
        // Bounding box of the three rects: min x 10, min y 80 (second click rect), max x 320
        // (280+40), max y 360 (320+40). That gives 10,80 with size 310x280.
        view.showAd("{\"showRect\":{\"x\":10,\"y\":100,\"w\":300,\"h\":200},\"clickRect\":["
                + "{\"x\":20,\"y\":320,\"w\":100,\"h\":40},{\"x\":280,\"y\":80,\"w\":40,\"h\":40}]}", container());

        assertSame(SDKManager.getInstance().getLayout("msg"), view.getParent());
        assertMargins(view, 10, 80, 310, 280);
        // The second click rect, relative to the box: (280-10, 80-80) = 270,0, size 40x40.
        assertMargins(view.findViewById(R.id.dialog_btn), 270, 0, 40, 40);
        ViewGroup mediaContainer = view.findViewById(R.id.fl_mediaViewContainer);
        // The show rect, relative to the box: (10-10, 100-80) = 0,20, size 300x200. The media view
        // is moved inside this container.
        assertMargins(mediaContainer, 0, 20, 300, 200);
        assertSame(mediaContainer, media.getParent());
        assertNotNull(mediaContainer.findViewById(R.id.img_logo));
        assertEquals(3, registered.size());
        // Index 1 is the first click rect, relative to the box: (20-10, 320-80) = 10,240, size
        // 100x40.
        assertMargins(registered.get(1), 10, 240, 100, 40);
        assertEquals(ADParam.ADItemStaus_Opened, param.getStatus());
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"embedPos#true#0##test##\")"));
    }

    @Test
    public void brokenAdsFailTheirOpen() {
        // Substyle 7 makes the open fail with code -19, even though a picture is present.
        ADParam badStyle = param(4, "msg", "stylePos", "substyle", "7");
        NativeAdData styleData = new NativeAdData(activity, badStyle);
        styleData.setBigBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        new NewNativeMsgView(activity, styleData).showAd(badStyle, 600, 600, 0, 0);
        assertOpenFail("stylePos", "-19");

        // No bitmap is set, so the open fails with -12.
        ADParam noPicture = param(5, "msg", "emptyPos", "substyle", "4");
        new NewNativeMsgView(activity, new NativeAdData(activity, noPicture)).showAd(noPicture, 600, 600, 0, 0);
        assertOpenFail("emptyPos", "-12");

        // The JSON has only a showRect and no clickRect. The open fails with -19 and its message,
        // and the view is never attached.
        ADParam noRect = param(6, "msg", "rectPos");
        NativeAdData rectData = new NativeAdData(activity, noRect);
        rectData.setMediaView(new View(activity));
        NativeEmbeddedAdView embedded = new NativeEmbeddedAdView(activity, rectData);
        embedded.showAd("{\"showRect\":{\"x\":10,\"y\":100,\"w\":300,\"h\":200}}", container());
        assertOpenFail("rectPos", "-19:adView XY data is warring");
        assertNull(embedded.getParent());
    }

    /**
     * Reads keyValues in pairs; an odd count throws at keyValues[i + 1]. Every parameter gets the
     * code "code" and the source "test".
     */
    private static ADParam param(int id, String type, String position, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(id, type, "code", position, "test", params);
    }

    private static List<View> register(NativeAdData data) {
        final List<View> registered = new ArrayList<>();
        // Each registerAd call appends its click views, so repeated registrations accumulate in
        // the one list.
        data.setRegisterListener(new NativeData.RegisterListener() {
            @Override
            public void registerAd(ViewGroup viewGroup, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
                registered.addAll(clickViews);
            }
        });
        return registered;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertMargins(View view, int x, int y, int w, int h) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Compares as a single "x,y wxh" string, so a failure shows all four values at once.
        assertEquals(x + "," + y + " " + w + "x" + h, lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
    }

    private static void assertOpenFail(String position, String codeAndMsg) {
        // An open failure must produce both a false VideoCallBack script and one log line with the
        // position, " id=" and "OPENFAIL" plus the code.
        assertTrue(scripts().contains("cc.ADManager.VideoCallBack(\"" + position + "#false#0##test##\")"));
        assertTrue(logged(position + " id=", "OPENFAIL " + codeAndMsg));
    }

    private static boolean logged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // A log item counts only if its own message is non-null and contains every part.
            boolean all = item.msg != null;
            for (String part : parts) {
                all = all && item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
