/*
 * Exercises event reporting against a local HTTP server. Before each test it starts a server on a
 * free port, stores its URL under bigData in the MMConfig preferences, and resets the EventUtil
 * singleton's cached URL and pending batch. Tests add events directly or through ADParam status
 * changes, then poll the captured request bodies in real time, sometimes pausing and resuming the
 * activity to flush. A last test drives EventObject's retry gate by back-dating its report time
 * through reflection.
 */
package com.brilavan.kafka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.brilavan.ad.common.ADParam;
import com.brilavan.creatorbridge.AppTestBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 事件上报：批次经后台线程 POST 到配置 bigData 指向的本机 HTTP 服务
 */
public class EventUtilTest extends AppTestBase {

    private HttpServer server;
    /**
     * A thread-safe list, because the server thread appends bodies while the test thread iterates
     * them.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because the test thread sets the value while the server thread reads and clears
     * it.
     */
    private volatile String failOnce; // 含这段文字的第一个请求回答 500

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at the end of the request body.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                String body = out.toString("UTF-8");
                bodies.add(body);
                boolean fail = failOnce != null && body.contains(failOnce);
                if (fail) {
                    failOnce = null;
                }
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(fail ? 500 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        config("bigData", "http://127.0.0.1:" + server.getAddress().getPort() + "/postSdkData");
        // EventUtil 是单例：清掉上一个测试缓存的 url 和启动闪屏留下的未满批次
        resetUrl();
        // A new EventObject drops events the launch splash queued before this test started.
        EventUtil.getInstance().eventObject = new EventObject();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        // Clears the URL again so a later test cannot reuse one that points at this stopped
        // server.
        resetUrl();
    }

    private static void resetUrl() throws Exception {
        Field url = EventUtil.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(EventUtil.getInstance(), "");
    }

    private void config(String key, String value) {
        // commit writes synchronously, so EventUtil sees the value on its next read.
        activity.getSharedPreferences("MMConfig", 0).edit().putString(key, value).commit();
    }

    private static Map<String, Object> event(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", name);
        return map;
    }

    /** 等（最多 10 秒实际时间）第 n 个含 text 的请求体 */
    private JSONObject awaitBody(String text, int n, boolean pause) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            int seen = 0;
            for (String body : bodies) {
                // Counts bodies containing text in arrival order and returns the nth, counting
                // from 1.
                if (body.contains(text) && ++seen == n) {
                    return new JSONObject(body);
                }
            }
            if (pause) {
                // Activity 暂停（GameManager -> EventUtil.onPause）；上报线程正忙时置的标记可能被它清掉，故重复
                controller.pause();
                controller.resume();
            }
            // A real sleep, because reports are sent from a background thread, not from the
            // Robolectric looper.
            Thread.sleep(50);
        }
        throw new AssertionError("no body with " + text + " in " + bodies);
    }

    @Test
    public void adEventsReachTheServerAsOneBatch() throws Exception {
        // Read before any event is added, because in real-time mode every event is posted as its
        // own body.
        boolean realTime = EventUtil.getInstance().isRealTime(); // 23:55-00:05 每个事件单独上报
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ADParam param = new ADParam(1, "video", "901", "jobPos", "headline", null);
        param.setStatusLoadSuccess();
        param.onADShow();
        param.onADReward();
        param.openSuccess();
        // Five status changes make five events, which the assertions below expect as one body with
        // eventsize 5.
        param.setStatusClosed();
        JSONObject body = awaitBody("jobPos", 1, false);
        assertEquals("10001", body.getString("appid"));
        assertEquals("20001", body.getString("pid"));
        assertEquals("official", body.getString("channel"));
        assertEquals("a1b2", body.getString("android_id"));
        assertEquals("1", body.getString("isNewUser"));
        assertEquals(realTime ? "1" : "5", body.getString("eventsize"));
        assertEquals("ad_loadsucc", body.getJSONArray("events").getJSONObject(0).getString("event"));
        if (!realTime) {
            assertEquals("ad_close", body.getJSONArray("events").getJSONObject(4).getString("event"));
        }

        // 未满的批次在 Activity 暂停时上报（GameManager -> EventUtil.onPause）
        param.onClicked();
        // In real-time mode the five earlier events each made their own body, so the click is the
        // sixth body containing jobPos; otherwise it is the second.
        body = awaitBody("jobPos", realTime ? 6 : 2, true);
        assertEquals("1", body.getString("eventsize"));
        assertEquals("ad_clicked", body.getJSONArray("events").getJSONObject(0).getString("event"));
    }

    @Test
    public void reportOffKeepsNoEvents() throws Exception {
        // With report set to "0", events are discarded rather than held: no body sent later ever
        // contains offEvent.
        config("report", "0");
        for (int i = 0; i < 5; i++) {
            EventUtil.getInstance().addEvent(event("offEvent"));
        }
        config("report", "1");
        for (int i = 0; i < 5; i++) {
            EventUtil.getInstance().addEvent(event("onEvent"));
        }
        // Five events post a batch without any pause, as in the ad test above.
        awaitBody("onEvent", 1, false);
        for (String body : bodies) {
            assertFalse(body, body.contains("offEvent"));
        }
    }

    @Test
    public void failedPostIsRetriedAndCounted() throws Exception {
        // The first body containing retryEvent gets a 500; failOnce is then cleared, so the retry
        // gets a 200.
        failOnce = "retryEvent";
        for (int i = 0; i < 5; i++) {
            EventUtil.getInstance().addEvent(event("retryEvent"));
        }
        // retrytimes counts failed sends: 0 on the first attempt, 1 on the retry.
        assertEquals("0", awaitBody("retryEvent", 1, false).getString("retrytimes"));
        // 重试要等 1 分钟的退避，暂停让它立即重试
        assertEquals("1", awaitBody("retryEvent", 2, true).getString("retrytimes"));
    }

    @Test
    public void checkReportEnableBacksOffAndDropsAfterFiveFailures() throws Exception {
        EventObject item = new EventObject();
        item.addEvent(Collections.<String, Object>singletonMap("event", "x"));
        // The gate returns 1 when a send may go out, 0 while waiting, and -1 once the batch is
        // given up.
        assertEquals(1, item.checkReportEnable());
        item.report();
        // Each report() call counts as an attempt; right after it the gate is closed.
        assertEquals(0, item.checkReportEnable());
        reportedAgo(item, 61 * 1000);
        // 61 s after the first attempt, the one-minute wait has passed.
        assertEquals(1, item.checkReportEnable());
        item.report(); // 第二次失败后等 2 分钟
        reportedAgo(item, 61 * 1000);
        // After the second attempt, 61 s is not enough; 121 s clears the two-minute wait.
        assertEquals(0, item.checkReportEnable());
        reportedAgo(item, 121 * 1000);
        assertEquals(1, item.checkReportEnable());
        item.report();
        item.report();
        item.report();
        // After five attempts in all, the gate answers -1.
        assertEquals(-1, item.checkReportEnable());
    }

    private static void reportedAgo(EventObject item, long millis) throws Exception {
        Field reportTimes = EventObject.class.getDeclaredField("reportTimes");
        reportTimes.setAccessible(true);
        // Moves the last report time into the past by millis, so the wait can be tested without
        // real delay.
        reportTimes.set(item, System.currentTimeMillis() - millis);
    }
}
