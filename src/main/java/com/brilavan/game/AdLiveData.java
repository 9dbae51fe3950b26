/*
 * Immutable carrier for one ad event sent to the game. All nine values are set in the constructor
 * and read only through getters.
 */
package com.brilavan.game;

/**
 * 广告结果，通过 EventBus 交给游戏：code 0 点击，3 展示结果（adResult 0 成功，其它失败）
 */
public class AdLiveData {

    private final int code;
    private final int adResult;
    private final String adType;
    private final String adName;
    private final String palatformName;
    /**
     * A whole-number value taken as given; this class applies no scaling or unit.
     */
    private final int ecpm;
    private final String sid;
    private final String openType;
    private final String tradeId;

    /**
     * Callers pass arguments by position. Three ints and six strings are interleaved, so two
     * swapped string arguments still compile and go unnoticed.
     */
    public AdLiveData(int code, int adResult, String adType, String adName, String palatformName, int ecpm, String sid, String openType, String tradeId) {
        this.code = code;
        this.adResult = adResult;
        this.adType = adType;
        this.adName = adName;
        this.palatformName = palatformName;
        this.ecpm = ecpm;
        this.sid = sid;
        this.openType = openType;
        this.tradeId = tradeId;
    }

    public int getCode() {
        return code;
    }

    public int getAdResult() {
        return adResult;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdName() {
        return adName;
    }

    public String getPalatformName() {
        return palatformName;
    }

    public int getEcpm() {
        return ecpm;
    }

    public String getSid() {
        return sid;
    }

    public String getOpenType() {
        return openType;
    }

    public String getTradeId() {
        return tradeId;
    }
}
