/*
 * Checks how the launched activity turns EventBus posts and direct calls from the game into
 * JavaScript strings. Each test posts events or calls activity methods, then compares either the
 * full ordered list or the last entry of the scripts the bridge logged. It covers the back key as
 * enabled and disabled by the lifecycle, GameEvent types routed to per-feature callbacks, ad
 * results, order-id strings, order and integral data, and device queries.
 */
package com.brilavan.creatorbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.brilavan.game.AdLiveData;
import com.brilavan.game.GameEvent;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * 游戏桥：EventBus 的事件和游戏的调用，经启动的 CreatorWbActivity 变成 JS 脚本
 */
public class GameBridgeTest extends AppTestBase {

    /**
     * The same down event is reused for both the key-down and key-up calls.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    private static String last() {
        // Takes the last script logged so far; it throws if nothing has been scripted yet.
        return scripts().get(scripts().size() - 1);
    }

    @Test
    public void backKeyExitsTheGameWhileKeysAreEnabled() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, BACK));
        // Down and up each return true and each emit exitApp, so the same script appears twice.
        assertEquals(Arrays.asList("cc.HomeMain.exitApp()", "cc.HomeMain.exitApp()"), scripts());
    }

    @Test
    public void keysAreDisabledAfterPause() {
        controller.pause();
        // With keys disabled by the pause, both key calls return false and nothing reaches the
        // bridge.
        idle(600);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void gameEventsReachTheirCallbacks() {
        // The expected list follows post order. Each of the ten event types here yields exactly
        // one script, and the first constructor argument picks the callback.
        post(new GameEvent(0, true));
        post(new GameEvent(1, false, "user"));
        post(new GameEvent(4, "key", 3));
        post(new GameEvent(5, 100, 1, "kw"));
        // Type 6 joins the key and the JSON with '#' and escapes the JSON's double quotes inside
        // the double-quoted argument.
        post(new GameEvent(6, "a", "{\"b\":1}"));
        post(new GameEvent(7, 1, "t", "info"));
        post(new GameEvent(8, 1, "t", "info"));
        post(new GameEvent(12, 1, "t", "info"));
        // Type 14 embeds its strings without base64: the single quote stays as is and the double
        // quote is backslash-escaped.
        post(new GameEvent(14, "co'de", "1", "m\"sg"));
        post(new GameEvent(15, 1, "t", "info"));
        // "login result" -> bG9naW4gcmVzdWx0, "user" -> dXNlcg==, "kw" -> a3c=, "info" -> aW5mbw==
        assertEquals(Arrays.asList(
                "cc.SocialManager.GetSocialCallBack('0','bG9naW4gcmVzdWx0');",
                "cc.SocialManager.GetUserInfoCallBack('1','dXNlcg==');",
                "cc.CoreManager.GetGameConfigCallBack(\"3\")",
                "cc.CashManager.GetCashCallBack('100','1','a3c=');",
                "cc.CoreManager.GetIntegralDataCallBack(\"a#{\\\"b\\\":1}\")",
                "cc.NetCashManager.GetNetCashCallBack('1','t','aW5mbw==');",
                "cc.InviteManager.GetInviteCallBack('1','t','aW5mbw==');",
                "cc.HbGroupManager.GetHbGroupCallBack('1','t','aW5mbw==');",
                "cc.SocialManager.CDKeyCallBack(\"1\",\"co'de\",\"m\\\"sg\");",
                "cc.PvpManager.GetPvpCallBack('1','t','aW5mbw==');"), scripts());
    }

    @Test
    public void adResultsReachTheGameExceptABannersResult() {
        // Type 0 gives AdClicked. Type 3 with flag 0 gives a successful VideoCallBack built as
        // position#true#number#s#source#o#t. The final banner result produces no script at all.
        post(new AdLiveData(0, 0, "video", "reward", "headline", 12, "s1", "o1", "t1"));
        post(new AdLiveData(3, 0, "video", "reward", "headline", 12, "s1", "o1", "t1"));
        // Flag 1 turns the result into a failure: false, a count of 0, and empty extra fields.
        post(new AdLiveData(3, 1, "plaque", "pause", "sigmob", 0, "", "", ""));
        post(new AdLiveData(3, 0, "banner", "home", "headline", 5, "", "", ""));
        assertEquals(Arrays.asList(
                "cc.ADManager.AdClicked(\"reward\")",
                "cc.ADManager.VideoCallBack(\"reward#true#12#s1#headline#o1#t1\")",
                "cc.ADManager.VideoCallBack(\"pause#false#0##sigmob##\")"), scripts());
    }

    @Test
    public void orderIdReachesTheGameOtherStringsDoNot() {
        // Only a string starting with "outOrderId#" is forwarded, carrying what follows the '#';
        // the plain "hello" is ignored.
        post("outOrderId#X1");
        post("hello");
        assertEquals(Arrays.asList("cc.CoreManager.IntegralOutOrderIdCallBack(\"X1\")"), scripts());
    }

    @Test
    public void callsFromTheGameAnswerThroughTheBridge() {
        activity.getProdouctData();
        assertEquals("cc.CoreManager.GetIntegralDataCallBack(\"productData#[{\\\"id\\\":\\\"gold\\\",\\\"name\\\":\\\"Gold\\\",\\\"price\\\":6},"
                + "{\\\"id\\\":\\\"gem\\\",\\\"name\\\":\\\"Gem\\\",\\\"price\\\":30}]\")", last());
        activity.getOrderData("gold");
        String script = last();
        String prefix = "cc.CoreManager.IntegralOutOrderIdCallBack(\"";
        assertTrue(script, script.startsWith(prefix));
        // Strips the prefix and the closing quote and parenthesis (two characters) to get the
        // generated order id.
        String id = script.substring(prefix.length(), script.length() - 2);
        // 新订单未支付：没有待发放的订单
        activity.getLostOrderData();
        assertEquals("cc.CoreManager.GetIntegralDataCallBack(\"lostOrderData#[]\")", last());
        // Setting state "1" puts the order into the lost-order list together with its product,
        // gold.
        activity.updateOrderState("{\"outOrderId\":\"" + id + "\",\"state\":\"1\"}");
        activity.getLostOrderData();
        assertEquals("cc.CoreManager.GetIntegralDataCallBack(\"lostOrderData#[{\\\"outOrderId\\\":\\\"" + id
                + "\\\",\\\"product\\\":\\\"gold\\\",\\\"state\\\":\\\"1\\\"}]\")", last());

        // Integral data is stored and returned verbatim inside the escaped callback argument.
        activity.reportIntegral("{\"score\":5}");
        activity.getIntegralData();
        assertEquals("cc.CoreManager.GetIntegralDataCallBack(\"integralData#{\\\"score\\\":5}\")", last());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // getMusicVolume reads the STREAM_MUSIC volume, so setting it to 7 here is what the
        // assertion sees.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        assertEquals(7, activity.getMusicVolume());
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        // The SSID comes back wrapped in double quotes, as WifiInfo reports it.
        assertEquals("\"home\"", activity.getWifiSSID());
    }
}
