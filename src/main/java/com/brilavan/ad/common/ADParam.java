/*
 * Represents one ad request: its id, type, code, position, platform and string parameter map, plus
 * a status and a once-per-show result guard. Each lifecycle method updates the status and calls
 * track. track builds an analytics map and hands it to EventUtil. Clicks and open results also
 * post an AdLiveData on the default EventBus, carrying the ecpm, sid, open type and trade id read
 * from the parameters. splashTrack reports splash events that have no ADParam.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.game.AdLiveData;
import com.brilavan.kafka.util.EventUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次广告请求：位置、类型、广告源的代码位和参数；结果通过回调上报并通知游戏
 */
public class ADParam {

    private static final String TAG = "ADParam";

    /**
     * Values held in status: Idle at construction, then LoadSuccess, LoadFail, Opened or Closed as
     * the lifecycle methods run.
     */
    public static final int ADItemStaus_Idle = 0;
    public static final int ADItemStaus_LoadSuccess = 1;
    public static final int ADItemStaus_LoadFail = 2;
    public static final int ADItemStaus_Opened = 3;
    public static final int ADItemStaus_Closed = 4;

    /**
     * track turns each constant into an event name of ad_ plus its lower-cased name, e.g. LOADSUCC
     * becomes ad_loadsucc.
     */
    public enum EVENTStatus {
        LOADDATA, LOADSUCC, LOADFAIL, SHOW, SELFSHOW, CLICKED, CLOSE, OPENSUCC, OPENFAIL, REWARD
    }

    private final int id;
    private final String type;
    private final String code;
    private final String positionName;
    private final String platformName;
    private final HashMap<String, String> params;
    private final HashMap<String, String> extraInfo = new HashMap<>();
    private int status = ADItemStaus_Idle;
    /**
     * Becomes true once openSuccess or openFail has reported. Only setStatusLoadSuccess clears it,
     * so each new successful load allows exactly one more result.
     */
    private boolean resultSent = false;
    private boolean playAgainStatus = false;
    private NativeAdData nativeData;

    public ADParam(int id, String type, String code, String positionName, String platformName, HashMap<String, String> params) {
        this.id = id;
        this.type = type;
        this.code = code;
        this.positionName = positionName;
        this.platformName = platformName;
        // A null map is replaced with an empty one so that getValue never reads from null.
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getPositionName() {
        return positionName;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * A missing key reads as an empty string, not null.
     */
    public String getValue(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /**
     * Missing or non-numeric values give -1 because the empty string fails parseInt. For example,
     * an absent ecpm gives -1, which post then clamps to 0.
     */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getValue(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public String getSid() {
        return getValue("sid");
    }

    public String getTradeId() {
        return getValue("tradeId");
    }

    public int getSubstyle() {
        return getIntValue("substyle");
    }

    public int getStatus() {
        return status;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public void setExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }

    public void setPlayAgainStatus(boolean playAgainStatus) {
        this.playAgainStatus = playAgainStatus;
    }

    /*************************** 状态 ***************************/
    public void onDataLoaded() {
        track(EVENTStatus.LOADDATA, "");
    }

    public void setStatusLoadSuccess() {
        status = ADItemStaus_LoadSuccess;
        resultSent = false;
        track(EVENTStatus.LOADSUCC, "");
    }

    public void setNativeDataLoadSuccess(NativeAdData nativeData) {
        this.nativeData = nativeData;
        setStatusLoadSuccess();
    }

    public void setStatusLoadFail(String code, String msg) {
        status = ADItemStaus_LoadFail;
        track(EVENTStatus.LOADFAIL, code + ":" + msg);
    }

    /**
     * Appends the network code and message to msg with spaces: msg timeout, netCode 500 and netMsg
     * err are tracked as code:timeout 500 err.
     */
    public void setStatusLoadFail(String code, String msg, String netCode, String netMsg) {
        setStatusLoadFail(code, msg + " " + netCode + " " + netMsg);
    }

    // 一次关闭只上报一次
    public void setStatusClosed() {
        if (status == ADItemStaus_Closed) {
            return;
        }
        status = ADItemStaus_Closed;
        track(EVENTStatus.CLOSE, "");
    }

    /*************************** 展示结果 ***************************/
    public void onADShow() {
        status = ADItemStaus_Opened;
        track(EVENTStatus.SHOW, "");
    }

    public void onADPlayAgainShow() {
        // A replay show is only tracked; the status is left unchanged.
        track(EVENTStatus.SHOW, "playAgain");
    }

    public void onClicked() {
        track(EVENTStatus.CLICKED, "");
        // Clicks also go out on EventBus, with live code 0 and result 0.
        post(0, 0);
    }

    public void onADPlayAgainClick() {
        track(EVENTStatus.CLICKED, "playAgain");
    }

    public void onADReward() {
        track(EVENTStatus.REWARD, "");
    }

    // 每次展示只通知一次结果
    public void openSuccess() {
        if (resultSent) {
            return;
        }
        resultSent = true;
        // The playAgain tag depends on the last value passed to setPlayAgainStatus.
        track(EVENTStatus.OPENSUCC, playAgainStatus ? "playAgain" : "");
        // Open success and open failure both use live code 3 and differ only in adResult: 0 for
        // success, 1 for failure.
        post(3, 0);
    }

    public void openFail(String code, String msg) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        track(EVENTStatus.OPENFAIL, code + ":" + msg);
        post(3, 1);
    }

    public void openFail(String code, String msg, String netCode, String netMsg) {
        openFail(code, msg + " " + netCode + " " + netMsg);
    }

    private void post(int liveCode, int adResult) {
        // A negative or missing ecpm is sent as 0.
        EventBus.getDefault().post(new AdLiveData(liveCode, adResult, type, positionName, platformName,
                Math.max(getIntValue("ecpm"), 0), getSid(), getOpenType(), getTradeId()));
    }

    private void track(EVENTStatus event, String msg) {
        LogUtil.i(TAG, platformName + " " + type + " " + positionName + " id=" + id + " " + event + " " + msg);
        Map<String, Object> map = event(platformName, event, code);
        map.put("ad_type", type);
        map.put("ad_position", positionName);
        map.put("sid", getSid());
        map.put("msg", msg);
        // Extra info is added last, so a key set through setExtraInfo, such as msg or sid,
        // overwrites the standard value.
        map.putAll(extraInfo);
        EventUtil.getInstance().addEvent(map);
    }

    private static Map<String, Object> event(String platform, EVENTStatus event, String code) {
        Map<String, Object> map = new HashMap<>();
        // timestamp is the event creation time in milliseconds since the epoch.
        map.put("event", "ad_" + event.name().toLowerCase());
        map.put("ad_agent", platform);
        map.put("ad_code", code);
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /**
     * 启动闪屏没有 ADParam，直接上报
     */
    public static void splashTrack(String platform, EVENTStatus event, String code) {
        LogUtil.i(TAG, "splashTrack " + platform + " " + event + " " + code);
        Map<String, Object> map = event(platform, event, code);
        // Splash events carry only event, agent, code, timestamp and a fixed ad_type of splash;
        // they have no position, sid or msg.
        map.put("ad_type", "splash");
        EventUtil.getInstance().addEvent(map);
    }
}
