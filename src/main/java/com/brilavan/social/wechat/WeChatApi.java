/*
 * Wraps the WeChat open SDK as one shared object that loads app credentials, registers with
 * WeChat, shares content and runs OAuth login. init first looks for credentials in bundled wxids
 * XML assets, and initGetWXInfo then moves a state counter from 0 (idle) to 1 (loading) to 2
 * (loaded) while it reads a cached XML config or fetches it over HTTP. parseParam copies that
 * config into the static fields and releases the queued callbacks. Each share method checks
 * readiness, waits on a worker thread, then sends from the UI thread through sendMessageToWX.
 * Login reuses a token that has not expired, refreshes one younger than 30 days, or requests a new
 * authorization whose code GetLoginAccessTokenTask exchanges for a token. Results reach callers
 * through the stored LoginCallback and ShareCallback.
 */
package com.brilavan.social.wechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.common.utils.XMLUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Credentials are static, so they are shared by the whole process; per-session login, share and
 * registration state lives on the instance returned by getInstance.
 */
public final class WeChatApi {
    /**
     * The five credential fields start empty and are filled either from a matching wxids asset
     * (APP_ID and APP_SECRET only) or by parseParam, which sets all five together.
     */
    public static String API_KEY = "";
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    public static String MCH_ID = "";
    public static String NOTIFYURL = "";
    /**
     * SharedPreferences file that holds the last accepted config XML body, stored under the key
     * TAG.
     */
    private static final String PREFS_NAME = "libSocialPrefsFile";
    private static final String TAG = "WeChatApi";
    private static WeChatApi mInstance = null;
    /**
     * Never read or written anywhere in this class.
     */
    private String accesstoken;
    /**
     * Replaced only when a token exchange or refresh succeeds, so it holds the newest working
     * login; login and isLogined read it.
     */
    private WeChatLoginResult mWeChatLoginResult = null;
    private WeChatUserInfo mWeChatUserInfo = null;
    private LoginCallback mLoginCallback = null;
    /**
     * Receives the outcome of the most recent share; each share method overwrites it on the UI
     * thread just before sending.
     */
    private ShareCallback mShareCallback = null;
    private IWXAPI msgApi;
    private boolean mIsInited = false;
    /**
     * Config load state: 0 means not started, 1 means a load is running and callers are queued, 2
     * means the credentials are filled. Reads and writes go through synchronized (this).
     */
    private int mGetWXInfo = 0;
    /**
     * Callbacks waiting for the config load; parseParam drains and empties the list on the UI
     * thread.
     */
    private List<InitGetWXInfoCallback> mInitGetWXInfoCallbackList = new ArrayList<>();
    /**
     * Set once registerApp has been called with APP_ID; isWXAppInstalled, isWXAppSupportAPI and
     * login all report failure until then.
     */
    private boolean mRegisted = false;
    /**
     * Guards getWechatInfo so only one network fetch starts; it is reset only when the project id
     * differs from the cached one.
     */
    private boolean mIsGetWxConfig = false;
    /**
     * MMKV key for the project id whose config is currently cached, used to detect a project
     * change.
     */
    private final String KEY_PRJID = "dn_prjid_on_wx";

    /**
     * Told when init has registered with WeChat; it is only ever called with true.
     */
    public interface InitCallback {
        void onInitFinish(boolean success);
    }

    /**
     * Queued by initGetWXInfo and called with true once credentials are available.
     */
    public interface InitGetWXInfoCallback {
        void onInitFinish(boolean success);
    }

    public interface LoginCallback {
        void onResult(WeChatLoginResult weChatLoginResult);
    }

    /**
     * Gets a WeChatShareResult with retCode 0 for failure, 1 for success or 2 for cancel.
     */
    public interface ShareCallback {
        void onResult(WeChatShareResult weChatShareResult);
    }

    public interface UpdateUserInfoCallback {
        void onResult(WeChatUserInfo weChatUserInfo);
    }

    /**
     * Creates the instance lazily on first call and returns that same instance afterwards.
     */
    public static WeChatApi getInstance() {
        if (mInstance == null) {
            mInstance = new WeChatApi();
        }
        return mInstance;
    }

    public IWXAPI getIWXAPI() {
        return this.msgApi;
    }

    public String getAppid() {
        return APP_ID;
    }

    /**
     * Returns true when the host app contains the class <package>.wxapi.WXEntryActivity, found by
     * reflection; a missing class is reported as false instead of an exception.
     */
    public boolean isSupportCommon() {
        try {
            Class.forName(Utils.get_package_name() + ".wxapi.WXEntryActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Same reflection check as isSupportCommon, but for <package>.wxapi.WXPayEntryActivity.
     */
    public boolean isSupportPay() {
        try {
            Class.forName(Utils.get_package_name() + ".wxapi.WXPayEntryActivity");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void init(Context act) {
        init(act, null);
    }

    /**
     * Builds a new IWXAPI on every call, but reads the assets only before the first registration.
     * The boolean flag has no effect on the result.
     */
    public void init(Context act, final InitCallback initCallback, boolean flag) {
        LogUtil.i(TAG, " init mRegisted = " + this.mRegisted);
        // Uses the application context from CoreManager rather than act, so the API object is not
        // tied to the caller's context.
        this.msgApi = WXAPIFactory.createWXAPI(CoreManager.getInstance().getContext(), null);
        boolean isLocal = false;
        if (!this.mRegisted) {
            // look up the appid and appkey of this package in the bundled wxids/*.xml files
            try {
                String packageName = Utils.get_package_name();
                String[] files = act.getAssets().list("wxids");
                // Each XML file is parsed in turn. A file counts as a match when its first package
                // element equals the package name (case ignored) and it has an appid. A later
                // matching file overwrites an earlier one.
                if (files != null && files.length > 0) {
                    for (String file : files) {
                        if (file.endsWith(".xml")) {
                            InputStream in = act.getAssets().open("wxids/" + file);
                            Element root;
                            try {
                                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                            } finally {
                                // Closes the asset stream even when parsing throws, before the
                                // exception reaches the catch blocks below.
                                in.close();
                            }
                            if (root != null) {
                                Element pkg = (Element) root.getElementsByTagName("package").item(0);
                                if (pkg != null && pkg.getTextContent().equalsIgnoreCase(packageName)) {
                                    Element appid = (Element) root.getElementsByTagName("appid").item(0);
                                    if (appid != null) {
                                        APP_ID = appid.getTextContent();
                                        Element appkey = (Element) root.getElementsByTagName("appkey").item(0);
                                        if (appkey != null) {
                                            // An appkey is optional; without one APP_SECRET keeps
                                            // its earlier value and the match still counts as
                                            // local.
                                            APP_SECRET = appkey.getTextContent();
                                        }
                                        isLocal = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An unreadable or malformed asset only logs; isLocal stays whatever earlier files
                // set and init continues with the remote config.
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, " init    mIsInited = " + this.mIsInited);
        if (!this.mIsInited) {
            // With local credentials, registration and the callback happen at once, without
            // waiting for the remote config.
            if (isLocal && initWXInfo()) {
                this.mIsInited = true;
                if (initCallback != null) {
                    initCallback.onInitFinish(true);
                }
            }
            final boolean fIsLocal = isLocal;
            // initGetWXInfo runs in both cases: for local credentials it only marks the object
            // inited, and for remote ones it also registers and fires initCallback. Each path
            // calls initCallback once.
            initGetWXInfo(new InitGetWXInfoCallback() {
                public void onInitFinish(boolean success) {
                    if (success) {
                        WeChatApi.this.mIsInited = true;
                        // fIsLocal keeps the callback from firing a second time when the local
                        // path already reported success.
                        if (!fIsLocal && WeChatApi.this.initWXInfo()) {
                            if (initCallback != null) {
                                initCallback.onInitFinish(true);
                            }
                        }
                    }
                }
            });
        } else if (initCallback != null) {
            initCallback.onInitFinish(true);
        }
    }

    public void init(Context act, InitCallback initCallback) {
        init(act, initCallback, false);
    }

    public boolean isInited() {
        return this.mIsInited;
    }

    /**
     * registerApp runs once per process no matter how often this is called. It reads APP_ID at
     * call time, so the credentials must be loaded first. The return value is always true.
     */
    public boolean initWXInfo() {
        LogUtil.i(TAG, " initWXInfo ");
        if (!this.mRegisted) {
            this.msgApi.registerApp(APP_ID);
        }
        this.mRegisted = true;
        return true;
    }

    protected String readFromFile(Context ctx) {
        // Returns an empty string when nothing has been cached yet.
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(TAG, "");
    }

    protected void saveToFile(Context ctx, String content) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TAG, content);
        // apply writes to disk asynchronously, so a read right after may still see the in-memory
        // value only.
        editor.apply();
    }

    private boolean parseParam(String body) {
        // Accepts the config only when resultCode parses to 0; a missing code or a null map
        // rejects it. A non-numeric resultCode throws NumberFormatException out of this method.
        Map<String, String> r = XMLUtils.decodeXml(body);
        if (r == null) {
            return false;
        }
        String resultCode = r.get("resultCode");
        if (resultCode == null || Integer.parseInt(resultCode) != 0) {
            return false;
        }
        String appid = r.get("appid");
        String mchid = r.get("mchid");
        String apikey = r.get("apikey");
        String appsecret = r.get("appsecret");
        String notifyurl = r.get("notifyurl");
        if (!(appid == null || mchid == null || apikey == null || appsecret == null || notifyurl == null)) {
            // All five values and the state change to 2 are written under the same lock
            // initGetWXInfo checks, so a later caller never sees state 2 with stale credentials.
            synchronized (this) {
                APP_ID = appid;
                MCH_ID = mchid;
                API_KEY = apikey;
                APP_SECRET = appsecret;
                NOTIFYURL = notifyurl;
                this.mGetWXInfo = 2;
            }
            // Waiting callbacks run on the UI thread. Each is removed as it is called, so it runs
            // only once, and later callers get their answer directly from the state-2 branch.
            ThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    Iterator<InitGetWXInfoCallback> iterator = WeChatApi.this.mInitGetWXInfoCallbackList.iterator();
                    while (iterator.hasNext()) {
                        InitGetWXInfoCallback cb = iterator.next();
                        if (cb != null) {
                            cb.onInitFinish(true);
                        }
                        iterator.remove();
                    }
                }
            });
            return true;
        }
        // 缺少任何一项都不是有效的配置
        return false;
    }

    /**
     * On the first call (state 0) this starts the load and queues cb. While loading (state 1) it
     * only queues cb. After loading (state 2) it calls cb at once on the caller's thread, inside
     * the lock.
     */
    public void initGetWXInfo(InitGetWXInfoCallback cb) {
        boolean init = false;
        LogUtil.i(TAG, " initGetWXInfo = " + this.mGetWXInfo);
        synchronized (this) {
            if (this.mGetWXInfo == 2) {
                cb.onInitFinish(true);
            } else if (this.mGetWXInfo == 1) {
                this.mInitGetWXInfoCallbackList.add(cb);
            } else if (this.mGetWXInfo == 0) {
                this.mGetWXInfo = 1;
                this.mInitGetWXInfoCallbackList.add(cb);
                init = true;
            }
        }
        LogUtil.i(TAG, " initGetWXInfo  doInit = " + init + " , mGetWXInfo = " + this.mGetWXInfo);
        if (init) {
            // When the cached project id is missing or differs from the current one, the cached
            // config belongs to another project. The new id is stored and a fresh fetch is forced
            // by clearing mIsGetWxConfig first.
            String cachePrjid = MMKVUtils.getString(KEY_PRJID, "");
            String curPrjid = Utils.get_prjid();
            LogUtil.d(TAG, "cachePrjid = " + cachePrjid + " curPrjid = " + curPrjid);
            if (TextUtils.isEmpty(cachePrjid) || !curPrjid.equals(cachePrjid)) {
                LogUtil.d(TAG, "prjid not equal cache or empty , reload conf");
                this.mIsGetWxConfig = false;
                MMKVUtils.putString(KEY_PRJID, curPrjid);
                getWechatInfo(false);
                return;
            }
            // With a matching project id, the config cached by saveToFile is tried before going to
            // the network.
            String content = readFromFile(CoreManager.getInstance().getContext());
            if (content == null || content.length() <= 0) {
                Log.d(TAG, "content empty reload conf");
                getWechatInfo(false);
                return;
            }
            Log.d(TAG, "read success");
            if (!parseParam(content)) {
                // 缓存的配置无效，像没有缓存时一样重新加载
                getWechatInfo(false);
            }
        }
    }

    /**
     * isParsed true skips parsing and only caches the body. Every call here passes false, so a
     * response is cached only after parseParam has accepted it.
     */
    private void getWechatInfo(boolean isParsed) {
        if (this.mIsGetWxConfig) {
            LogUtil.d(TAG, "already get wx config");
            return;
        }
        LogUtil.d(TAG, "get wx config");
        this.mIsGetWxConfig = true;
        // Device and project identifiers are joined as a query string and sent Base64-encoded in a
        // single value parameter.
        final String params = "pid=" + Utils.get_prjid() + "&lsn=" + Utils.get_lsn() + "&imsi=" + Utils.get_imsi() + "&chlid=" + Utils.get_mmid() + "&appid=" + Utils.get_appid() + "&imei=" + Utils.get_imei() + "&package=" + Utils.get_package_name();
        Thread msgThread = new Thread() {
            public void run() {
                String urlStr = "https://cfg.sdkconfig.example/getWxApp/v3?value=" + Base64Util.encode(params);
                Log.d(WeChatApi.TAG, urlStr);
                // The blocking HTTP request runs on this new thread, not on the caller's thread.
                final String body = new HttpClient().get(urlStr).getBody();
                // An empty or null body does nothing: state stays 1 and queued callbacks keep
                // waiting.
                if (body != null && body.length() != 0) {
                    if (!isParsed && !WeChatApi.this.parseParam(body)) {
                        // 被拒的回应不缓存，下次启动重新加载
                        return;
                    }
                    // Caching is posted through HandlerUtil after parsing, so the stored body is
                    // always one that was accepted.
                    HandlerUtil.post(new Runnable() {
                        public void run() {
                            WeChatApi.this.saveToFile(CoreManager.getInstance().getContext(), body);
                        }
                    });
                }
            }
        };
        msgThread.start();
    }

    /**
     * Before registration this returns false without asking the SDK, even if WeChat is installed.
     */
    public boolean isWXAppInstalled() {
        if (!this.mRegisted) {
            return false;
        }
        return this.msgApi.isWXAppInstalled();
    }

    /**
     * Checks only registration and returns true once registered; no WeChat version is compared.
     */
    public boolean isWXAppSupportAPI() {
        if (!this.mRegisted) {
            return false;
        }
        return true;
    }

    /**
     * Reports a failure to shareCallback right away with retCode 0 and a reason, and returns
     * false. On success it returns true and leaves the callback to onResp_SendMessage. Checks run
     * in order: init, install, API support.
     */
    private boolean checkShareValid(ShareCallback shareCallback) {
        boolean bDone = false;
        WeChatShareResult result = new WeChatShareResult();
        result.setRetCode(0);
        if (!this.mIsInited) {
            LogUtil.d(TAG, "分享失败，未初始化");
            result.setReason("微信分享失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            LogUtil.d(TAG, "分享失败，未安装");
            result.setReason("微信尚未安装，无法分享！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            LogUtil.d(TAG, "分享失败，版本过低");
            result.setReason("微信版本过低，无法分享，请升级微信版本！");
        } else {
            bDone = true;
        }
        if (!bDone && shareCallback != null) {
            shareCallback.onResult(result);
        }
        return bDone;
    }

    /**
     * Falls back to the title when content is empty, e.g. title "Hi" with content "" sends the
     * text "Hi", while the message still carries both fields.
     */
    public void shareText(final String title, final String content, final int scene, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        // A worker thread sleeps 100 ms and then posts the send to the UI thread; the share
        // methods below follow the same pattern.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            // Set right before sending, so a later share replaces this callback
                            // and only the last one receives onResp_SendMessage.
                            WeChatApi.this.mShareCallback = shareCallback;
                            String text = content.length() > 0 ? content : title;
                            WeChatApi.this.sendMessageToWX(title, content, scene, null, new WXTextObject(text));
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareWebpage(final String url, final String title, final String content, final int scene, final Bitmap bitmap, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            WeChatApi.this.mShareCallback = shareCallback;
                            // bitmap becomes the thumbnail only; the page itself is addressed by
                            // url.
                            WeChatApi.this.sendMessageToWX(title, content, scene, bitmap, new WXWebpageObject(url));
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareImage(final String title, final String description, final int scene, final Bitmap bitmap, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            WeChatApi.this.mShareCallback = shareCallback;
                            // The WXImageObject is built from bitmap before sendMessageToWX runs,
                            // because sendMessageToWX recycles the bitmap after making the
                            // thumbnail.
                            WeChatApi.this.sendMessageToWX(title, description, scene, bitmap, new WXImageObject(bitmap));
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareGif(final String title, final String description, final int scene, final String localPath, final Bitmap bitmap, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            WeChatApi.this.mShareCallback = shareCallback;
                            // The GIF is passed by file path; bitmap supplies only the thumbnail.
                            WXEmojiObject emoji = new WXEmojiObject();
                            emoji.emojiPath = localPath;
                            WeChatApi.this.sendMessageToWX(title, description, scene, bitmap, emoji);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareMiniProgram(final String pageUrl, final String miniProgramId, final String path, final String title, final String description, final int scene, final Bitmap bitmap, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            WeChatApi.this.mShareCallback = shareCallback;
                            WXMiniProgramObject appbrand = new WXMiniProgramObject();
                            appbrand.webpageUrl = pageUrl;
                            // Type 0 is used both here and in launchWXMiniProgram.
                            appbrand.miniprogramType = 0;
                            appbrand.userName = miniProgramId;
                            appbrand.path = path;
                            WeChatApi.this.sendMessageToWX(title, description, scene, bitmap, appbrand);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareVideo(final String videoUrl, final String extra, final String title, final String description, final int scene, final Bitmap bitmap, final ShareCallback shareCallback) {
        if (!checkShareValid(shareCallback)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            WeChatApi.this.mShareCallback = shareCallback;
                            WXVideoObject video = new WXVideoObject();
                            // Only the video URL is sent; the extra parameter is not used.
                            video.videoUrl = videoUrl;
                            WeChatApi.this.sendMessageToWX(title, description, scene, bitmap, video);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds one WXMediaMessage from any media object, adds an optional thumbnail, tags it with a
     * transaction id and sends it with the given scene.
     */
    private void sendMessageToWX(String title, String description, int scene, Bitmap bmp, WXMediaMessage.IMediaObject mediaObject) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = description;
        LogUtil.d(TAG, "share bitmap = " + bmp);
        // A null or already recycled bitmap gives a message without thumbData. Otherwise the
        // caller's bitmap is recycled here and cannot be used after the share.
        if (bmp != null && !bmp.isRecycled()) {
            Bitmap smallBitmap = BitmapUtils.bmpCompress(bmp);
            msg.thumbData = BitmapUtils.bmpToByteArray(smallBitmap, true);
            Log.d(TAG, "msg.thumbData.length = " + msg.thumbData.length);
            bmp.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        // The transaction is the media type joined to the current milliseconds, e.g. type 5 at
        // clock 123456 gives 5_123456; with no media object it is the milliseconds alone.
        req.transaction = mediaObject == null ? String.valueOf(System.currentTimeMillis()) : mediaObject.type() + "_" + System.currentTimeMillis();
        // Registering again before each send keeps the current msgApi bound to APP_ID, because
        // init may have replaced msgApi after the first registration.
        this.msgApi.registerApp(APP_ID);
        this.msgApi.sendReq(req);
    }

    protected void launchWXMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = 0;
        this.msgApi.registerApp(APP_ID);
        this.msgApi.sendReq(req);
    }

    /**
     * Logged in means the token result has retCode 1 and is younger than expiresIn seconds, e.g.
     * expiresIn 7200 keeps it valid for 7,200,000 ms after loginTimeMillis.
     */
    public boolean isLogined() {
        if (this.mWeChatLoginResult != null) {
            WeChatLoginAccessTokenResult accessResult = this.mWeChatLoginResult.getWeChatLoginAccessTokenResult();
            if (accessResult.getRetCode() != 1 || System.currentTimeMillis() - accessResult.loginTimeMillis >= accessResult.expiresIn * 1000) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for an expired or failed login even when a result is stored.
     */
    public WeChatLoginResult getLoginResult() {
        if (isLogined()) {
            return this.mWeChatLoginResult;
        }
        return null;
    }

    public WeChatUserInfo getUserInfo() {
        return this.mWeChatUserInfo;
    }

    /**
     * Logs in first when no result is stored or the stored one failed (retCode 0). A failed login
     * is turned into a WeChatUserInfo with retCode 0 instead of calling the API.
     */
    public void updateUserInfo(final UpdateUserInfoCallback updateUserInfoCallback) {
        LogUtil.d(TAG, "mWeChatLoginResult = " + this.mWeChatLoginResult);
        if (this.mWeChatLoginResult != null) {
            LogUtil.d(TAG, "mWeChatLoginResult code = " + this.mWeChatLoginResult.getRetCode());
        }
        if (this.mWeChatLoginResult == null || this.mWeChatLoginResult.getRetCode() == 0) {
            login(new LoginCallback() {
                public void onResult(WeChatLoginResult data) {
                    if (data == null || data.getRetCode() == 0) {
                        WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
                        weChatUserInfo.setRetCode(0);
                        weChatUserInfo.setReason("更新用户信息错误，登录失败");
                        updateUserInfoCallback.onResult(weChatUserInfo);
                        return;
                    }
                    WeChatApi.this.updateUserInfo2(updateUserInfoCallback);
                }
            });
        } else {
            updateUserInfo2(updateUserInfoCallback);
        }
    }

    /**
     * Calls the userinfo endpoint with the stored token and openid on a worker thread. The
     * callback always gets the new object on the UI thread; only a successful parse replaces
     * mWeChatUserInfo and copies the token into it.
     */
    public void updateUserInfo2(final UpdateUserInfoCallback updateUserInfoCallback) {
        new Thread(new Runnable() {
            public void run() {
                final WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
                if (WeChatApi.this.mWeChatLoginResult != null) {
                    String queryString = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", WeChatApi.this.mWeChatLoginResult.getWeChatLoginAccessTokenResult().accessToken, WeChatApi.this.mWeChatLoginResult.getWeChatLoginAccessTokenResult().openid);
                    String body = new HttpClient().get(queryString).getBody();
                    LogUtil.d(WeChatApi.TAG, "userinfo = " + body);
                    if (weChatUserInfo.parse(body)) {
                        WeChatApi.this.mWeChatUserInfo = weChatUserInfo;
                        WeChatApi.this.mWeChatUserInfo.setToken(WeChatApi.this.mWeChatLoginResult.getWeChatLoginAccessTokenResult().accessToken);
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        updateUserInfoCallback.onResult(weChatUserInfo);
                    }
                });
            }
        }).start();
    }

    /**
     * Shorthand for login without forcing a new authorization.
     */
    public void login(LoginCallback loginCallback) {
        login(false, loginCallback);
        Log.i(TAG, "Wxlogin");
    }

    /**
     * Failure reasons are written into the stored mWeChatLoginResult itself when one exists, so a
     * failed attempt leaves retCode 0 there and updateUserInfo will log in again.
     */
    public void login(boolean forceAuth, LoginCallback loginCallback) {
        boolean isSupportApi;
        WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
        // Stored before any branch, so the refresh, authorization and token-exchange paths all
        // report to this callback later.
        this.mLoginCallback = loginCallback;
        WeChatLoginResult result = this.mWeChatLoginResult;
        if (result == null) {
            result = new WeChatLoginResult();
        }
        if (!this.mRegisted) {
            isSupportApi = false;
            LogUtil.d(TAG, "login fail 未初始化");
            result.setRetCode(0);
            result.setReason("登录微信失败，尚未初始化完成，请稍后再试！");
        } else if (!getInstance().isWXAppInstalled()) {
            isSupportApi = false;
            LogUtil.d(TAG, "login fail 未授权");
            result.setRetCode(0);
            result.setReason("微信登录授权失败，尚未安装微信！");
        } else if (getInstance().isWXAppSupportAPI()) {
            isSupportApi = true;
        } else {
            isSupportApi = false;
            result.setRetCode(0);
            LogUtil.d(TAG, "login fail 版本过低");
            result.setReason("微信登录授权失败，版本过低，请升级微信版本！");
        }
        if (!isSupportApi) {
            if (loginCallback != null) {
                loginCallback.onResult(result);
            }
        } else if (forceAuth) {
            loginAuth();
        } else {
            // For a token result that is not successful, a new authorization is requested.
            WeChatLoginAccessTokenResult accessResult = result.getWeChatLoginAccessTokenResult();
            if (accessResult.getRetCode() != 1) {
                loginAuth();
            } else if (System.currentTimeMillis() - accessResult.loginTimeMillis < accessResult.expiresIn * 1000) {
                Log.i(TAG, "快速登陆 code = " + result.getRetCode() + " result = " + result.toStr());
                loginCallback.onResult(result);
            } else if (System.currentTimeMillis() - accessResult.loginTimeMillis < 2592000000L) {
                // within 30 days of login the token is refreshed instead of authorizing again
                LogUtil.d(TAG, "正在更新微信登录信息");
                result.setRetCode(0);
                result.setReason("正在更新微信登录信息...");
                // Progress is reported through the dialog; the callback is called only when the
                // refresh finishes.
                new UpdateLoginAccessToken(result);
            } else {
                loginAuth();
            }
        }
    }

    /**
     * Refreshes an expired access token with its refresh token while a progress dialog is shown,
     * then reports through mLoginCallback.
     */
    private class UpdateLoginAccessToken {
        ProgressDialog dialog = null;
        WeChatLoginResult weChatLoginResult = null;

        public UpdateLoginAccessToken(WeChatLoginResult result) {
            this.weChatLoginResult = result;
            // The dialog is created on the UI thread while the request runs on its own thread;
            // both start from this constructor.
            ThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    UpdateLoginAccessToken.this.dialog = ProgressDialog.show(CoreManager.getInstance().getContext(), "提示", "正在更新微信登录信息...");
                }
            });
            new Thread() {
                public void run() {
                    UpdateLoginAccessToken.this.doInBackground();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            if (UpdateLoginAccessToken.this.dialog != null) {
                                UpdateLoginAccessToken.this.dialog.dismiss();
                            }
                            if (UpdateLoginAccessToken.this.weChatLoginResult.getRetCode() == 1) {
                                WeChatApi.this.mLoginCallback.onResult(UpdateLoginAccessToken.this.weChatLoginResult);
                                return;
                            }
                            // A failed refresh leaves the token retCode at 0, so calling login
                            // again falls through to loginAuth for a new authorization.
                            WeChatApi.this.login(WeChatApi.this.mLoginCallback);
                        }
                    });
                }
            }.start();
        }

        /**
         * On success it marks both result levels with retCode 1 and stores the object as
         * mWeChatLoginResult. An empty body is reported as ERR_HTTP, and a parse error is reported
         * by its enum name.
         */
        protected void doInBackground() {
            WeChatLoginAccessTokenResult accessResult = this.weChatLoginResult.getWeChatLoginAccessTokenResult();
            String refreshToken = accessResult.refreshToken;
            String queryString = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&refresh_token=%s&grant_type=refresh_token", WeChatApi.APP_ID, refreshToken);
            Log.d(WeChatApi.TAG, "refresh access token");
            String body = new HttpClient().get(queryString).getBody();
            if (body == null || body.length() == 0) {
                accessResult.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                accessResult.setRetCode(0);
                this.weChatLoginResult.setRetCode(0);
                this.weChatLoginResult.setReason("登录微信失败，更新微信参数错误");
            } else {
                accessResult.parseFrom(body);
                if (accessResult.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                    Log.d(WeChatApi.TAG, "onPostExecute, accessToken refreshed");
                    accessResult.setRetCode(1);
                    this.weChatLoginResult.setRetCode(1);
                    this.weChatLoginResult.setReason("登录微信成功");
                    WeChatApi.this.mWeChatLoginResult = this.weChatLoginResult;
                } else {
                    accessResult.setRetCode(0);
                    this.weChatLoginResult.setRetCode(0);
                    this.weChatLoginResult.setReason("登录微信失败，原因" + accessResult.localRetCode.name());
                }
            }
        }
    }

    /**
     * Asks WeChat for user-info authorization after the same 100 ms delay and UI-thread hop used
     * by the share methods; the reply carries a code for the token exchange.
     */
    private void loginAuth() {
        LogUtil.d(TAG, "loginAuth");
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            WeChatApi.this.msgApi.registerApp(WeChatApi.APP_ID);
                            WeChatApi.this.msgApi.sendReq(req);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing without a login callback. A fresh result object is used, so the stored login
     * stays untouched until the token exchange succeeds.
     */
    public void onResp_SendAuth(BaseResp resp) {
        if (this.mLoginCallback != null) {
            WeChatLoginResult result = new WeChatLoginResult();
            WeChatLoginAuthResult auth = result.getWeChatLoginAuthResult();
            if (!(resp instanceof SendAuth.Resp)) {
                LogUtil.d(TAG, "授权登录发生错误");
                auth.setRetCode(0);
                result.setRetCode(0);
                result.setReason("授权登录发生错误");
                this.mLoginCallback.onResult(result);
                // An auth error also starts a config fetch, which only goes out if no fetch has
                // run since mIsGetWxConfig was last cleared.
                getWechatInfo(false);
                return;
            }
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            // The code is copied only when non-empty, so auth.code keeps its default otherwise.
            if (!TextUtils.isEmpty(sendAuthResp.code)) {
                Log.d(TAG, "resp token received");
                auth.code = sendAuthResp.code;
            }
            auth.state = sendAuthResp.state;
            auth.url = sendAuthResp.url;
            auth.lang = sendAuthResp.lang;
            auth.country = sendAuthResp.country;
            Log.d(TAG, "resp.errCode: " + resp.errCode);
            // Cancel maps to retCode 2, other errors to 0, and success to 1 followed by the token
            // exchange. Only the success path reaches the callback later, from onPostExecute.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                LogUtil.d(TAG, "授权登录取消");
                auth.setRetCode(2);
                result.setRetCode(2);
                result.setReason("授权登录取消");
                this.mLoginCallback.onResult(result);
            } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                LogUtil.d(TAG, "授权登录失败");
                auth.setRetCode(0);
                auth.setRetCode(0);
                result.setReason("授权登录失败");
                this.mLoginCallback.onResult(result);
                getWechatInfo(false);
            } else {
                LogUtil.d(TAG, "授权登录成功");
                auth.setRetCode(1);
                result.setRetCode(1);
                result.setReason("授权登录成功，加载微信用户参数");
                // From Honeycomb on, the task runs on the shared thread pool instead of the
                // default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetLoginAccessTokenTask(result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetLoginAccessTokenTask(result).execute();
                }
            }
        }
    }

    /**
     * Maps the share reply: denied or any other error gives 0, cancel gives 2, success gives 1.
     * The result goes to the last ShareCallback stored by a share method, if any.
     */
    public void onResp_SendMessage(BaseResp resp) {
        WeChatShareResult result = new WeChatShareResult();
        result.setRetCode(0);
        if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            result.setRetCode(0);
            result.setReason("分享被拒绝");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result.setRetCode(2);
            result.setReason("分享取消");
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            result.setRetCode(0);
            result.setReason("分享失败");
        } else {
            result.setRetCode(1);
            result.setReason("分享成功");
        }
        if (this.mShareCallback != null) {
            this.mShareCallback.onResult(result);
        }
    }

    /**
     * Exchanges an authorization code plus APP_ID and APP_SECRET for an access token in the
     * background, then calls mLoginCallback on the UI thread.
     */
    public class GetLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = null;
        WeChatLoginResult weChatLoginResult = null;

        public GetLoginAccessTokenTask(WeChatLoginResult weChatLoginResult) {
            this.weChatLoginResult = weChatLoginResult;
        }

        protected void onPreExecute() {
        }

        /**
         * Same result rules as the refresh: ERR_HTTP for an empty body, the error name for a
         * failed parse, and on success both retCodes become 1 and the result is stored as
         * mWeChatLoginResult.
         */
        protected Void doInBackground(Void... params) {
            WeChatLoginAuthResult auth = this.weChatLoginResult.getWeChatLoginAuthResult();
            WeChatLoginAccessTokenResult accessResult = this.weChatLoginResult.getWeChatLoginAccessTokenResult();
            String queryString = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", WeChatApi.APP_ID, WeChatApi.APP_SECRET, auth.code);
            Log.d(WeChatApi.TAG, "get access token");
            String body = new HttpClient().get(queryString).getBody();
            if (body == null || body.length() == 0) {
                Log.d(WeChatApi.TAG, "登录微信失败，获取授权信息错误");
                accessResult.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                accessResult.setRetCode(0);
                this.weChatLoginResult.setRetCode(0);
                this.weChatLoginResult.setReason("登录微信失败，获取授权信息错误");
            } else {
                accessResult.parseFrom(body);
                if (accessResult.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                    Log.d(WeChatApi.TAG, "onPostExecute, accessToken received");
                    accessResult.setRetCode(1);
                    this.weChatLoginResult.setRetCode(1);
                    this.weChatLoginResult.setReason("登录微信成功");
                    Log.d(WeChatApi.TAG, "登录微信成功 doback");
                    WeChatApi.this.mWeChatLoginResult = this.weChatLoginResult;
                } else {
                    Log.d(WeChatApi.TAG, "登录微信失败 e = " + accessResult.localRetCode.name());
                    accessResult.setRetCode(0);
                    this.weChatLoginResult.setRetCode(0);
                    this.weChatLoginResult.setReason("登录微信失败，原因" + accessResult.localRetCode.name());
                }
            }
            return null;
        }

        /**
         * Always calls mLoginCallback, whether the exchange succeeded or failed.
         */
        protected void onPostExecute(Void result) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            WeChatApi.this.mLoginCallback.onResult(this.weChatLoginResult);
        }
    }
}
