/*
 * Singleton the game calls for a delayed key toggle, wifi and volume reads, a redeem flag from
 * online config, and integral and order data stored locally. initContext must supply the Activity
 * before any call that uses prefs or system services. Replies go out on the default EventBus,
 * either as a type-6 GameEvent or as a plain outOrderId string.
 */
package com.brilavan.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.kafka.util.EventUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 游戏调用的功能：按键开关、积分、订单（本地保存，不支付）、wifi 和音量
 */
public class GameManager implements DefaultLifecycleObserver {

    private static final String TAG = "GameManager";
    private static GameManager instance;

    private Activity activity;
    private boolean keyEnable = false;
    /**
     * The handler is bound to the main looper, so every key toggle runs on the UI thread whichever
     * thread called setKeyEnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public void initContext(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        EventUtil.getInstance().onPause();
    }

    /*************************** 按键 ***************************/
    public boolean isKey() {
        return true;
    }

    public boolean getKeyEnable() {
        return keyEnable;
    }

    public void setKeyEnable(final boolean enable, long delayMillis) {
        // All pending callbacks are cleared first, so only the latest request takes effect. For
        // example, setKeyEnable(true, 3000) followed by setKeyEnable(false, 0) leaves keyEnable
        // false, and the true value never lands.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyEnable = enable;
                LogUtil.i(TAG, "keyEnable = " + enable);
            }
        }, delayMillis);
    }

    /*************************** 设备 ***************************/
    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }

    public int getMusicVolume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean redeemEnable() {
        CoreManager.MMConfig config = CoreManager.getInstance().getMMConfig();
        // Returns true only when a config exists and its redeem value is exactly "1". A missing
        // config or key gives false.
        return config != null && "1".equals(config.getValue("redeem", ""));
    }

    /*************************** 积分 ***************************/
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("game_data", 0);
    }

    public void reportIntegral(String indexObjStr) {
        // The raw string overwrites the stored copy and is then queued in EventUtil as an integral
        // event.
        prefs().edit().putString("integral", indexObjStr).apply();
        Map<String, Object> event = new HashMap<>();
        event.put("event", "integral");
        event.put("data", indexObjStr);
        EventUtil.getInstance().addEvent(event);
    }

    public void getIntegralData() {
        answer("integralData", prefs().getString("integral", ""));
    }

    private static void answer(String callType, String info) {
        // The event has type 6 and two payload items: the call type first, then the string data.
        EventBus.getDefault().post(new GameEvent(6, callType, info));
    }

    // 没有积分墙页面，直接回调积分数据
    public void openIntegralActivity() {
        getIntegralData();
    }

    public void openNewIntegralActivity(String from) {
        LogUtil.i(TAG, "openNewIntegralActivity from " + from);
        getIntegralData();
    }

    /*************************** 订单 ***************************/
    private JSONObject orders() {
        try {
            // All orders are one JSON object keyed by outOrderId. Unreadable stored text falls
            // back to an empty object, and the next save replaces it.
            return new JSONObject(prefs().getString("orders", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // 下单：订单未支付（state 0），把订单号回调给游戏
    public void getOrderData(String str) {
        // A random UUID with its dashes removed gives a 32-character hex id.
        String outOrderId = UUID.randomUUID().toString().replace("-", "");
        try {
            JSONObject orders = orders();
            orders.put(outOrderId, new JSONObject().put("outOrderId", outOrderId).put("product", str).put("state", "0"));
            prefs().edit().putString("orders", orders.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This post happens even if saving failed. It is a plain string prefixed with outOrderId#,
        // not a GameEvent.
        EventBus.getDefault().post("outOrderId#" + outOrderId);
    }

    public void getProdouctData() {
        answer("productData", MmChnlManager.getValueForKey("products"));
    }

    // 已支付（state 1）未发放的订单
    public void getLostOrderData() {
        JSONObject orders = orders();
        JSONArray lost = new JSONArray();
        for (Iterator<String> it = orders.keys(); it.hasNext(); ) {
            JSONObject order = orders.optJSONObject(it.next());
            // Only state exactly "1" is collected; orders in state "0" or any other state are left
            // out.
            if ("1".equals(order.optString("state"))) {
                lost.put(order);
            }
        }
        answer("lostOrderData", lost.toString());
    }

    public void updateOrderState(String orderJson) {
        try {
            JSONObject update = new JSONObject(orderJson);
            JSONObject orders = orders();
            // An unknown or missing outOrderId finds no order, so nothing is saved. Otherwise the
            // update's state replaces the stored one as given, so
            // {"outOrderId":"ab12","state":"1"} makes ab12 show up in getLostOrderData.
            JSONObject order = orders.optJSONObject(update.optString("outOrderId"));
            if (order != null) {
                order.put("state", update.optString("state"));
                prefs().edit().putString("orders", orders.toString()).apply();
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "updateOrderState " + e);
        }
    }
}
