/*
 * Hosts the Cocos2d-x game in an Android activity and carries native results back into its
 * JavaScript. Lifecycle callbacks are forwarded to a LifecycleManager, which also supplies the
 * Lifecycle this activity exposes; the GameManager singleton is fetched and added as its observer
 * during onCreate. GameEvent, AdLiveData and plain String messages arrive through EventBus on the
 * main thread. They are turned into script strings that Cocos2dxJavascriptJavaBridge evaluates on
 * the GL thread. Public helpers that build no script simply return or forward the result of
 * GameManager.getInstance().
 */
package com.brilavan.creatorbridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.qq.e.base.IStart;
import com.brilavan.core.common.utils.Base64;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.game.AdLiveData;
import com.brilavan.game.GameEvent;
import com.brilavan.game.GameManager;
import com.brilavan.game.LifecycleManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * As a LifecycleOwner, this activity reports the lifecycle held by gameLifecycle rather than one
 * kept by the activity base class.
 */
public class CreatorWbActivity extends Cocos2dxActivity implements LifecycleOwner, IStart {

    /**
     * Built with this activity at construction, so getLifecycle() already works before onCreate
     * runs.
     */
    LifecycleManager gameLifecycle = new LifecycleManager(this);
    /**
     * Assigned only in initViewModel, so it is null until onCreate has run; onResume, onPause and
     * both key handlers dereference it.
     */
    GameManager gameManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is paired with the unregister in onDestroy, which detaches this activity
        // from the default bus.
        EventBus.getDefault().register(this);

        // Must precede gameLifecycle.onCreate and any onResume, because it assigns gameManager and
        // adds it as an observer of gameLifecycle's lifecycle.
        initViewModel();

        gameLifecycle.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        gameLifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the key flag that GameManager reports from isKey() with a 600L argument,
        // while onPause passes false with 0L; the key handlers read the flag back through
        // getKeyEnable().
        gameManager.setKeyEnable(gameManager.isKey(), 600L);

        gameLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        gameManager.setKeyEnable(false, 0L);

        gameLifecycle.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        gameLifecycle.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        gameLifecycle.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With keys disabled the event is reported as unhandled, and super is never consulted.
        if (!gameManager.getKeyEnable())
            return false;

        // Back is consumed: the JS exit routine is queued on the GL thread, where the script
        // engine runs, and returning true keeps the default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.HomeMain.exitApp()");
                }
            });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!gameManager.getKeyEnable())
            return false;

        // Mirrors onKeyDown for the key release, including the disabled-keys check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.HomeMain.exitApp()");
                }
            });
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so any back behaviour here comes from
        // gameLifecycle.
        gameLifecycle.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        gameLifecycle.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        gameLifecycle.onNewIntent(this, newIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        gameLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    void initViewModel() {
        gameManager = GameManager.getInstance();
        gameManager.initContext(this);

        // getLifecycle() returns gameLifecycle's Lifecycle, so GameManager observes the states
        // that LifecycleManager drives.
        getLifecycle().addObserver(gameManager);
    }
    /**
     * Joins seven fields with '#' into one double-quoted argument for VideoCallBack. For example,
     * name "reward", res true, ecpm 120, sid "s1", platform "p", open type "1" and trade id "t9"
     * give "reward#true#120#s1#p#1#t9". The string is formatted on the caller's thread, and %d
     * requires getEcpm() to return an integral type or format throws.
     */
    public void AdResultCall(boolean res,AdLiveData adLiveData){
        final String params = String.format("%s#%b#%d#%s#%s#%s#%s", adLiveData.getAdName(), res, adLiveData.getEcpm(),adLiveData.getSid(),adLiveData.getPalatformName(),adLiveData.getOpenType(),adLiveData.getTradeId());
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String script = "cc.ADManager.VideoCallBack(\"" + params + "\")";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
    /**
     * adName is placed between double quotes as the only argument of ADManager.AdClicked.
     */
    public void AdClickedCall(final String adName){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String script = "cc.ADManager.AdClicked(\"" + adName + "\")";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    @Override
    public Lifecycle getLifecycle() {
        return gameLifecycle.getLifecycle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(GameEvent gameEvent) {
        // Null events are ignored.
        if (gameEvent != null) {

            Object[] objs = gameEvent.getObjs();
            // Each case casts objs by position, so the poster must supply exactly these types in
            // this order or a ClassCastException or ArrayIndexOutOfBoundsException follows.
            // Unlisted types such as 3 match no case and are ignored.
            switch (gameEvent.getEventType()) {
            case 4:/**请求游戏参数回调*/
                {
                    requestGameParamCallCreator((String) objs[0], (int) objs[1]);
                }
                break;
            case 6: /**请求获取积分数据回调*/
                {
                    requestIntegralDataCallCreator((String) objs[0], (String) objs[1]);
                }
                break;
            case 7: /**请求获取上网赚钱回调*/
                {
                    requestNetCashInfoCallCreator((int) objs[0], (String) objs[1], (String) objs[2]);
                }
                break;
            case 8: /**请求获取邀请有礼回调*/
                {
                    requestInviteInfoCallCreator((int) objs[0], (String) objs[1], (String) objs[2]);
                }
                break;
            // Has no inline label; forwards code, type and info in the same shape as cases 7, 8
            // and 15.
            case 12:

                requestHbGroupInfoCallCreator((int) objs[0], (String) objs[1], (String) objs[2]);

                break;

            case 5: /**请求获取现金任务回调*/
                {
                    requestCashInfoCallCreator((int) objs[0], (int) objs[1], (String) objs[2]);
                }
                break;
            case 0:/**请求获取登录回调*/
                {
                    loginResultCallCreator((boolean) objs[0]);
                }
                break;
            // Types 1 and 2 share one handler that reports a success flag and a vendor string.
            case 1:
            case 2: {
                getUserInfoResultCallCreator((boolean) objs[0], (String) objs[1]);
            }
            break;
            case 15:/**请求PVP回调 */
                {
                    requestPvpInfoCallCreator((int) objs[0], (String) objs[1], (String) objs[2]);
                }
                break;
            case 14:/**兑换码返回*/
                requestCDKeyCallCreator((String) objs[0], (String) objs[1], (String) objs[2]);
                break;

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adevent(AdLiveData adLiveData){
        if(adLiveData!=null) {
            String adName = adLiveData.getAdName();
            String adType = adLiveData.getAdType();
            int res = adLiveData.getAdResult();
            LogUtil.e("CreatorWbActivity", "广告回调 code:" + adLiveData.getCode()+",adName:"+adName);
            // Code 0 is treated as a click, and code 3 carries a result unless the ad type is
            // "banner"; every other code is only logged.
            if (adLiveData.getCode() == 0) {
                AdClickedCall(adName);
            } else if (adLiveData.getCode() == 3 && !adType.equals("banner"))//有回调值
            {
                LogUtil.e("CreatorWbActivity", "广告回调 adResult:" + res);
                // Only adResult 0 counts as success; any other value reports false.
                if (res == 0)//成功
                {
                    AdResultCall(true, adLiveData);
                } else {
                    AdResultCall(false, adLiveData);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String message)
    {
        if(!TextUtils.isEmpty(message))
        {
            // Messages containing the marker anywhere are handled, and the id is the second
            // '#'-separated field: both "outOrderId#A1" and "outOrderId#A1#x" yield "A1".
            if(message.contains("outOrderId#"))
            {
                String outOrderId = message.split("#")[1];
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String script = "cc.CoreManager.IntegralOutOrderIdCallBack(\"" + outOrderId + "\")";
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    }
                });
            }
        }
    }

    /**
     * Thin pass-through to GameManager.getInstance(); this and the similar wrappers below keep no
     * state of their own.
     */
    public void reportIntegral(final String indexObjStr) {
        GameManager.getInstance().reportIntegral(indexObjStr);
    }

    public void openIntegralActivity() {
        GameManager.getInstance().openIntegralActivity();
    }

    public void getIntegralData() {
        GameManager.getInstance().getIntegralData();
    }


    /**请求游戏参数回调*/
    public void requestGameParamCallCreator(String key, int value) {
        // Only value reaches the script, as a decimal string, and key is not forwarded; value 3
        // yields GetGameConfigCallBack("3").
        final String code = String.valueOf(value);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String script = "cc.CoreManager.GetGameConfigCallBack(\"" + code + "\")";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**请求获取积分数据回调*/
    public void requestIntegralDataCallCreator(final String callType, final String info) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote yields a double-quoted literal with quotes, backslashes and
                // control characters escaped; callType "a" with info "b" gives
                // GetIntegralDataCallBack("a#b").
                String script = "cc.CoreManager.GetIntegralDataCallBack(" + JSONObject.quote(callType + "#" + info) + ")";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**请求获取上网赚钱回调*/
    public void requestNetCashInfoCallCreator(final int status, final String type, final String info) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // info is encoded with the project's Base64 helper so it travels inside single
                // quotes as one argument, while status and type are inserted as they are. With
                // status 1 and type "t" the call starts GetNetCashCallBack('1','t', and the
                // encoded info is the third argument. getBytes uses the platform default charset.
                String base = Base64.encode(info.getBytes());
                String message = "'" + status + "','" + type + "','" + base + "'";
                String script = "cc.NetCashManager.GetNetCashCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**请求获取邀请有礼回调*/
    public void requestInviteInfoCallCreator(final int status, final String type,final String info) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same three-argument layout as the net-cash callback, sent to
                // InviteManager.GetInviteCallBack.
                String base = Base64.encode(info.getBytes());
                String message = "'" + status + "','" + type + "','" + base + "'";
                String script = "cc.InviteManager.GetInviteCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**请求红包赛回调*/
    public void requestHbGroupInfoCallCreator(final int code,final String type,final String info)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same layout again; the first argument is the int taken from objs[0] of
                // event type 12.
                String base = Base64.encode(info.getBytes());
                String message = "'" + code + "','" + type + "','" + base + "'";
                String script = "cc.HbGroupManager.GetHbGroupCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**请求获取登录回调*/
    public void loginResultCallCreator(final boolean success) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The second argument is always the encoding of the fixed text "login result",
                // whatever the outcome; only the code varies, 0 on success and 1 on failure.
                String random = Base64.encode("login result".getBytes());
                int code = success ? 0 : 1;
                String message = "'" + code + "','" + random + "'";
                String script = "cc.SocialManager.GetSocialCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });

    }

    public void getUserInfoResultCallCreator(final boolean success, final String venderInfo) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same 0/1 mapping as the login callback, with the vendor string encoded
                // as the second argument.
                int code = success ? 0 : 1;
                String base = Base64.encode(venderInfo.getBytes());
                String message = "'" + code + "','" + base + "'";
                String script = "cc.SocialManager.GetUserInfoCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });

    }

    public String getWifiSSID() {
        return GameManager.getInstance().getWifiSSID();
    }

    public boolean redeemEnable() {
        return GameManager.getInstance().redeemEnable();
    }

    /**请求现金任务回调*/
    public void requestCashInfoCallCreator(final int exchangeRate, final int status, final String keyWords) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Two numeric arguments precede the encoded keywords; rate 100 with status 1 gives
                // GetCashCallBack('100','1', followed by the encoded keywords.
                String base = Base64.encode(keyWords.getBytes());
                String message = "'" + exchangeRate + "','" + status + "','" + base + "'";
                String script = "cc.CashManager.GetCashCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public int getMusicVolume() {
        return GameManager.getInstance().getMusicVolume();
    }

    public void getOrderData(String str) {
        GameManager.getInstance().getOrderData(str);
    }

    public void getProdouctData() {
        GameManager.getInstance().getProdouctData();
    }

    public void getLostOrderData() {
        GameManager.getInstance().getLostOrderData();
    }

    public void updateOrderState(String orderJson) {
        GameManager.getInstance().updateOrderState(orderJson);
    }

    /**
     * 新的积分墙
     */
    public void openNewIntegralActivity(String from) {
        GameManager.getInstance().openNewIntegralActivity(from);
    }

    /**请求PVP回调*/
    public void requestPvpInfoCallCreator(final int exchangeRate, final String type, final String info) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The first quoted argument is the int from objs[0] of event type 15, named
                // exchangeRate here.
                String base = Base64.encode(info.getBytes());
                String message = "'" + exchangeRate + "','" + type + "','" + base + "'";
                String script = "cc.PvpManager.GetPvpCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }


    public void requestCDKeyCallCreator(final String code, final String   status, final String msg) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The script receives status first and code second, the reverse of this method's
                // parameter order; each value is JSON-quoted rather than Base64-encoded.
                String message = JSONObject.quote(status) + "," + JSONObject.quote(code) + "," + JSONObject.quote(msg);
                String script = "cc.SocialManager.CDKeyCallBack(" + message + ");";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
