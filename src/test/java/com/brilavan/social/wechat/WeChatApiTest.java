/*
 * Tests the WeChat login, user-info and share flows of the WeChatApi singleton inside a launched
 * activity where WeChat is not installed. Each test resets the singleton and its static config
 * fields, calls init, and collects callback results in one list checked by index, retCode and
 * reason. WeChat's answers arrive either as intents to WXEntryActivity or directly through
 * WeChatEventHandler.onResp. Config comes from a cached XML string in SharedPreferences, or from a
 * local HTTPS server reached through proxy system properties with a throwaway self-signed
 * certificate. Teardown restores the TLS factory and the proxy settings.
 */
package com.brilavan.social.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.creatorbridge.AppTestBase;
import com.brilavan.creatorbridge.wxapi.WXEntryActivity;
import com.brilavan.social.SocialLoginResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 微信登录、用户信息、分享：WeChatApi.getInstance() 在启动的 CreatorWbActivity 里。
 * Robolectric 下没有安装微信；微信的回应从 WXEntryActivity（微信发来的 intent）或 WeChatEventHandler.onResp 进入。
 */
public class WeChatApiTest extends AppTestBase {

    /**
     * Login and share results share this one list, in arrival order; assertResult indexes into it.
     */
    private final List<SocialLoginResult> results = new ArrayList<>();
    /**
     * Captured when the test instance is created, so teardown can put the default factory back
     * after serveConfig replaces it.
     */
    private final SSLSocketFactory defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
    private ServerSocket configServer;

    /** WeChatApi 是静态单例：每个测试像进程刚启动一样从新的实例开始 */
    @Before
    public void freshWeChatApi() throws Exception {
        Field instance = WeChatApi.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static instance makes the next getInstance build a fresh WeChatApi.
        instance.set(null, null);
        // The chained assignment sets all five static config fields to "".
        WeChatApi.APP_ID = WeChatApi.APP_SECRET = WeChatApi.MCH_ID = WeChatApi.API_KEY = WeChatApi.NOTIFYURL = "";
    }

    @Test
    public void initFindsTheAppidInAssetsAndAnswersTrue() {
        final List<Boolean> inits = new ArrayList<>();
        WeChatApi.getInstance().init(activity, new WeChatApi.InitCallback() {
            public void onInitFinish(boolean z) {
                inits.add(z);
            }
        });
        // The callback runs inside init, so the list already holds its single answer when init
        // returns.
        assertEquals("[true]", inits.toString());
        assertTrue(WeChatApi.getInstance().isInited());
        assertEquals("wx0000000000000000", WeChatApi.getInstance().getAppid());
        assertEquals("00000000000000000000000000000000", WeChatApi.APP_SECRET);
        assertTrue(WeChatApi.getInstance().isSupportCommon());
    }

    @Test
    public void loginWithoutWeChatInstalledFails() {
        init();
        WeChatApi.getInstance().login(loginCallback());
        // retCode 0 marks a failure; this is the first result, at index 0.
        assertResult(0, "微信登录授权失败，尚未安装微信！", 0);
    }

    @Test
    public void weChatAuthAnswersThroughWXEntryActivity() throws Exception {
        init();
        WeChatApi.getInstance().login(loginCallback());
        // Drops the not-installed failure, so the answers below land at indexes 0, 1 and 2.
        results.clear();

        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerThroughWXEntry(cancel);
        // A user cancel maps to retCode 2, while a denied auth maps to 0.
        assertResult(2, "授权登录取消", 0);

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answerThroughWXEntry(denied);
        assertResult(0, "授权登录失败", 1);

        // 授权成功后用 code 换 access token（AsyncTask）；api.weixin.qq.com 在这里不可达
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code";
        answerThroughWXEntry(ok);
        // Waits up to 30 s of real time, idling the main looper so the token task's result is
        // delivered on the main thread.
        for (long end = System.currentTimeMillis() + 30000; results.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertResult(0, "登录微信失败，获取授权信息错误", 2);
        WeChatLoginResult last = (WeChatLoginResult) results.get(2);
        assertEquals("auth-code", last.getWeChatLoginAuthResult().code);
        // The unreachable token endpoint gives ERR_HTTP, and no login result is kept.
        assertEquals(WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP, last.getWeChatLoginAccessTokenResult().localRetCode);
        assertNull(WeChatApi.getInstance().getLoginResult());
    }

    @Test
    public void updateUserInfoLogsInFirstAndFailsWithoutWeChat() {
        init();
        final List<WeChatUserInfo> infos = new ArrayList<>();
        WeChatApi.getInstance().updateUserInfo(new WeChatApi.UpdateUserInfoCallback() {
            public void onResult(WeChatUserInfo info) {
                infos.add(info);
            }
        });
        // Without WeChat the implied login fails, and the callback fires exactly once before
        // updateUserInfo returns.
        assertEquals(1, infos.size());
        assertEquals(0, infos.get(0).getRetCode());
        assertEquals("更新用户信息错误，登录失败", reason(infos.get(0)));
    }

    @Test
    public void shareWithoutWeChatFailsAndWeChatShareAnswersReachTheCallback() throws Exception {
        init();
        WeChatApi.getInstance().shareText("title", "content", SendMessageToWX.Req.WXSceneSession, shareCallback());
        assertResult(0, "微信尚未安装，无法分享！", 0);

        // 没装微信时请求发不出去，回调只在发出请求时登记：这里按发出后的状态直接登记
        Field field = WeChatApi.class.getDeclaredField("mShareCallback");
        field.setAccessible(true);
        field.set(WeChatApi.getInstance(), shareCallback());
        // Pairs of WeChat errCode and expected retCode: OK gives 1, cancel gives 2, denied gives
        // 0.
        int[][] answers = {{BaseResp.ErrCode.ERR_OK, 1}, {BaseResp.ErrCode.ERR_USER_CANCEL, 2}, {BaseResp.ErrCode.ERR_AUTH_DENIED, 0}};
        for (int[] answer : answers) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = answer[0];
            new WeChatEventHandler().onResp(resp);
            assertEquals(answer[1], results.get(results.size() - 1).getRetCode());
        }
        // Index 3 is the denied answer, because index 0 holds the earlier not-installed failure.
        assertEquals("分享被拒绝", reason(results.get(3)));
    }

    @Test
    public void notInitialisedEveryJobFailsWithItsReason() {
        // Without init, each job fails synchronously with its own reason.
        WeChatApi.getInstance().login(loginCallback());
        assertResult(0, "登录微信失败，尚未初始化完成，请稍后再试！", 0);
        WeChatApi.getInstance().shareText("title", "content", SendMessageToWX.Req.WXSceneSession, shareCallback());
        assertResult(0, "微信分享失败，尚未初始化完成，请稍后再试！", 1);
    }

    /** 缓存的微信配置（同一个 prjid）由 parseParam 解析：resultCode 0 才生效并回应等待的回调 */
    @Test
    public void parseParamTakesTheCachedConfigOnlyWithResultCode0() throws Exception {
        // With resultCode 0 the cached values replace the static fields, and a waiting caller is
        // answered at once.
        cacheConfig("0");
        init();
        assertEquals("wxcfg", WeChatApi.APP_ID);
        assertEquals("mch", WeChatApi.MCH_ID);
        assertEquals("key", WeChatApi.API_KEY);
        assertEquals("secret", WeChatApi.APP_SECRET);
        assertEquals("https://notify", WeChatApi.NOTIFYURL);
        assertEquals(1, waitingAnswers());

        // Called directly to reset the singleton a second time within the same test.
        freshWeChatApi();
        cacheConfig("1");
        init();
        // A cached resultCode of 1 is ignored: the appid stays the default one, MCH_ID stays "",
        // and the caller keeps waiting.
        assertEquals("wx0000000000000000", WeChatApi.APP_ID);
        assertEquals("", WeChatApi.MCH_ID);
        assertEquals(0, waitingAnswers());
    }

    /** 缓存的配置被拒（resultCode 非 0，或少一项）时像没有缓存一样向服务器重新加载；服务器的错误回应不写入缓存 */
    @Test
    public void aRejectedConfigIsLoadedAgainFromTheServerAndNeverCached() throws Exception {
        // The server answers in this order: a rejection, then two good configs for the two later
        // rounds.
        List<String> requests = serveConfig("<xml><resultCode>1</resultCode></xml>", config("0"), config("0"));
        init();
        // Waits for the first request, then allows 300 ms more and drains the looper so the
        // rejection is fully handled.
        for (long end = System.currentTimeMillis() + 10000; requests.size() < 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        idle(0);
        // Exactly one request is made, the rejected answer is not cached, and no caller is
        // answered.
        assertEquals(1, requests.size());
        assertEquals("", activity.getSharedPreferences("libSocialPrefsFile", 0).getString("WeChatApi", ""));
        assertEquals(0, waitingAnswers());

        // Two rejected caches: resultCode 1, and resultCode 0 without notifyurl. Each is treated
        // like no cache, so the server's good config is applied.
        for (String cached : new String[]{config("1"), config("0").replace("<notifyurl>https://notify</notifyurl>", "")}) {
            freshWeChatApi();
            cache(cached);
            init();
            // Polls until the server's appid is applied, draining the looper between checks.
            for (long end = System.currentTimeMillis() + 10000; !"wxcfg".equals(WeChatApi.APP_ID) && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                idle(0);
            }
            assertEquals("https://notify", WeChatApi.NOTIFYURL);
            assertEquals(1, waitingAnswers());
        }
        assertEquals(3, requests.size());
        // The third request is the second retry; its request line shows the path used.
        assertTrue(requests.get(2).startsWith("GET /getWxApp/v3?value="));
    }

    @After
    public void stopConfigServer() throws Exception {
        // Restores the global TLS factory and removes the proxy so later tests connect directly.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (configServer != null) {
            configServer.close();
        }
    }

    @Test
    public void accessTokenJsonRules() {
        WeChatLoginAccessTokenResult r = new WeChatLoginAccessTokenResult();
        r.parseFrom("{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"OID\",\"unionid\":\"UID\"}");
        assertEquals(WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK, r.localRetCode);
        assertEquals("AT RT OID 7200", r.accessToken + " " + r.refreshToken + " " + r.openid + " " + r.expiresIn);
        // loginTimeMillis is set at parse time, so it is within a few seconds of now.
        assertTrue(System.currentTimeMillis() - r.loginTimeMillis < 5000);
        // 刷新接口不带 unionid：保留原值
        r.parseFrom("{\"access_token\":\"AT2\",\"expires_in\":7200,\"refresh_token\":\"RT2\",\"openid\":\"OID\"}");
        assertEquals("AT2 RT2 UID", r.accessToken + " " + r.refreshToken + " " + r.unionid);

        // An errcode answer gives ERR_OTHER, and errmsg becomes the reason.
        r.parseFrom("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
        assertEquals(WeChatLoginAccessTokenResult.LocalRetCode.ERR_OTHER, r.localRetCode);
        assertEquals("invalid code", reason(r));
        // A JSON object with only openid also gives ERR_OTHER.
        r.parseFrom("{\"openid\":\"OID\"}");
        assertEquals(WeChatLoginAccessTokenResult.LocalRetCode.ERR_OTHER, r.localRetCode);
        // A body that is not JSON gives ERR_JSON.
        r.parseFrom("<html>bad gateway</html>");
        assertEquals(WeChatLoginAccessTokenResult.LocalRetCode.ERR_JSON, r.localRetCode);
    }

    private void init() {
        // A null callback: tests read the outcome from fields and later calls instead.
        WeChatApi.getInstance().init(activity, null);
    }

    /** SharedPreferences libSocialPrefsFile / WeChatApi 里的配置，MMKV 记下的 prjid 与当前相同 */
    private void cacheConfig(String resultCode) {
        cache(config(resultCode));
    }

    private void cache(String content) {
        // Stores the current prjid in MMKV, so the cached config counts as the same project.
        MMKVUtils.putString("dn_prjid_on_wx", Utils.get_prjid());
        activity.getSharedPreferences("libSocialPrefsFile", 0).edit().putString("WeChatApi", content).commit();
    }

    private static String config(String resultCode) {
        return "<xml><resultCode>" + resultCode + "</resultCode><appid>wxcfg</appid><mchid>mch</mchid><apikey>key</apikey>"
                + "<appsecret>secret</appsecret><notifyurl>https://notify</notifyurl></xml>";
    }

    /**
     * 配置服务器（https，地址写在代码里）：https 代理设置指向本机，CONNECT 之后用临时的自签证书依次回应 bodies；
     * 返回收到的请求行
     */
    private List<String> serveConfig(final String... bodies) throws Exception {
        File file = File.createTempFile("wxcfg", ".p12");
        // Only the unique path is kept; the empty file is removed so keytool can create the
        // keystore there.
        file.delete();
        file.deleteOnExit();
        // Uses the running JDK's keytool to make an RSA key for one day, whose SAN matches the
        // host the CONNECT check expects.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "cfg", "-dname", "CN=cfg.sdkconfig.example", "-ext", "san=dns:cfg.sdkconfig.example", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no keystore was made, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the client accepts the self-signed
        // certificate.
        trust.init(store);
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Replaces the process-wide default for HttpsURLConnection; teardown puts the captured one
        // back.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        final ServerSocket server = configServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // These proxy properties send HTTPS traffic to this socket, so each client opens with a
        // CONNECT line.
        System.setProperty("https.proxyHost", server.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        final List<String> requests = new CopyOnWriteArrayList<>();
        new Thread() {
            public void run() {
                // i advances only when a config answer is sent, so ignored connections do not use
                // up bodies.
                for (int i = 0; i < bodies.length; ) {
                    try (Socket socket = server.accept()) {
                        // 同时走这个代理的别的请求（事件上报）不回应
                        if (!readHead(socket).startsWith("CONNECT cfg.sdkconfig.example:")) {
                            // continue leaves the try block, which closes the ignored socket.
                            continue;
                        }
                        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                        // Wraps the accepted socket in server-side TLS after the tunnel reply;
                        // true closes the plain socket along with it.
                        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                        ssl.setUseClientMode(false);
                        String request = readHead(ssl);
                        byte[] bytes = bodies[i++].getBytes(StandardCharsets.UTF_8);
                        ssl.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        ssl.getOutputStream().write(bytes);
                        ssl.close();
                        // The request is recorded only after the answer is written, so callers may
                        // see the count rise slightly late.
                        requests.add(request);
                    } catch (Exception e) {
                        // Any error, such as the socket being closed at teardown, ends the thread.
                        return;
                    }
                }
            }
        }.start();
        return requests;
    }

    /** 读到请求头结束（客户端在收到回应前不再发送），返回请求行 */
    private static String readHead(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String first = in.readLine();
        // Reads and discards header lines until the blank line or the end of the stream; the first
        // line is null if the peer closed early.
        for (String line = first; line != null && !line.isEmpty(); line = in.readLine()) {
        }
        return first;
    }

    /** 之后再等微信配置的调用：配置已生效时立即回应 */
    private int waitingAnswers() {
        final List<Boolean> answers = new ArrayList<>();
        // The callback runs at once when config is ready; otherwise it is held, and the count
        // stays 0.
        WeChatApi.getInstance().initGetWXInfo(new WeChatApi.InitGetWXInfoCallback() {
            public void onInitFinish(boolean z) {
                answers.add(z);
            }
        });
        return answers.size();
    }

    /** 微信把回应发给 包名.wxapi.WXEntryActivity：resp.toBundle 的内容加上 SDK 的消息校验 */
    private void answerThroughWXEntry(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The bundle carries the response fields. The extras add the token key, SDK version,
        // sender package and a checksum computed with the SDK's own helper.
        resp.toBundle(bundle);
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        // create makes WXEntryActivity handle the intent in onCreate; it is destroyed right after.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create().destroy();
    }

    private void assertResult(int retCode, String reason, int index) {
        // A size of index + 1 proves exactly one result arrived since the previous check.
        assertEquals(index + 1, results.size());
        assertEquals(retCode, results.get(index).getRetCode());
        assertEquals(reason, reason(results.get(index)));
    }

    private static String reason(SocialLoginResult result) {
        HashMap<String, String> map = new HashMap<>();
        // getHashMap fills the map, and only its "reason" entry is read.
        result.getHashMap(map);
        return map.get("reason");
    }

    private WeChatApi.LoginCallback loginCallback() {
        return new WeChatApi.LoginCallback() {
            public void onResult(WeChatLoginResult result) {
                results.add(result);
            }
        };
    }

    private WeChatApi.ShareCallback shareCallback() {
        return new WeChatApi.ShareCallback() {
            public void onResult(WeChatShareResult result) {
                results.add(result);
            }
        };
    }
}
