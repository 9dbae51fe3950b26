/*
 * Parses the token endpoint's JSON into public fields and a LocalRetCode. It adds those fields,
 * except the refresh token, to the map that toStr serialises. The same object can parse a later
 * refresh reply and keeps earlier values for the string fields that reply lacks.
 */
package com.brilavan.social.wechat;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.social.SocialLoginResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sns/oauth2/access_token 与 sns/oauth2/refresh_token 接口的结果
 */
public class WeChatLoginAccessTokenResult extends SocialLoginResult {
    private static final String TAG = "WeChatApi";

    public enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
    }

    public String accessToken;
    public int expiresIn; // 秒
    public String refreshToken;
    public String openid;
    public String scope;
    public String unionid;
    public long loginTimeMillis;
    /**
     * It starts as ERR_OTHER, so a result that was never parsed does not read as success.
     */
    public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

    /**
     * 解析接口返回的 JSON，结果写入 localRetCode。
     * 刷新接口不返回 unionid，缺少的字段保留原值。
     */
    public void parseFrom(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // A missing errcode counts as 0, so success then depends only on access_token being
            // present.
            int errcode = jobj.optInt("errcode", 0);
            if (errcode != 0) {
                // 例如 {"errcode":40029,"errmsg":"invalid code"}
                LogUtil.e(TAG, "access token errcode = " + errcode + " errmsg = " + jobj.optString("errmsg"));
                setReason(jobj.optString("errmsg"));
                localRetCode = LocalRetCode.ERR_OTHER;
            } else if (jobj.has("access_token")) {
                accessToken = jobj.getString("access_token");
                // expires_in has no fallback to the earlier value. A reply without it resets
                // expiresIn to 0, unlike the string fields below.
                expiresIn = jobj.optInt("expires_in", 0);
                refreshToken = jobj.optString("refresh_token", refreshToken);
                openid = jobj.optString("openid", openid);
                scope = jobj.optString("scope", scope);
                unionid = jobj.optString("unionid", unionid);
                // Uses the local clock at parse time, not any time sent by the server.
                loginTimeMillis = System.currentTimeMillis();
                localRetCode = LocalRetCode.ERR_OK;
            } else {
                // A reply with neither an errcode nor an access_token leaves every field as it
                // was.
                localRetCode = LocalRetCode.ERR_OTHER;
            }
        } catch (JSONException e) {
            // 异常信息里可能带有原始内容（含 token），不打印
            LogUtil.e(TAG, "access token json parse failed");
            localRetCode = LocalRetCode.ERR_JSON;
        }
    }

    @Override
    public void getHashMap(HashMap<String, String> map) {
        super.getHashMap(map);
        // refresh_token 只在本地刷新时使用，不对外输出
        map.put("access_token", accessToken);
        map.put("expires_in", String.valueOf(expiresIn));
        map.put("openid", openid);
        map.put("scope", scope);
        map.put("unionid", unionid);
    }
}
