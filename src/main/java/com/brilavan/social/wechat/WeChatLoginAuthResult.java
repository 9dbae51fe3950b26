/*
 * Carries the fields of an authorisation response and adds all five, after retCode and reason, to
 * the map that toStr turns into JSON.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialLoginResult;

import java.util.HashMap;

/**
 * 微信授权（SendAuth.Resp）的结果，code 用来换取 access_token
 */
public class WeChatLoginAuthResult extends SocialLoginResult {
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;

    @Override
    public void getHashMap(HashMap<String, String> map) {
        super.getHashMap(map);
        map.put("code", code);
        map.put("state", state);
        map.put("url", url);
        map.put("lang", lang);
        map.put("country", country);
    }
}
