/*
 * Bundles the results of a WeChat login's auth step and access-token step with the generic social
 * login result.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialLoginResult;

import java.util.HashMap;

public class WeChatLoginResult extends SocialLoginResult {

    private WeChatLoginAuthResult weChatLoginAuthResult = new WeChatLoginAuthResult();
    private WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = new WeChatLoginAccessTokenResult();

    public WeChatLoginAuthResult getWeChatLoginAuthResult() {
        return weChatLoginAuthResult;
    }

    public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult() {
        return weChatLoginAccessTokenResult;
    }

    @Override
    public void getHashMap(HashMap<String, String> map) {
        weChatLoginAuthResult.getHashMap(map);
        weChatLoginAccessTokenResult.getHashMap(map);
        super.getHashMap(map);
    }


}
