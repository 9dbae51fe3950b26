/*
 * Holds a WeChat user profile parsed from a JSON response and flattens it into a string map for
 * callers.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialUserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfo extends SocialUserInfo {
    private String openid;
    private String nickname;
    private String province;
    private String city;
    private String country;
    private String headimgUrl;
    private String unionid;
    private int sex;
    private String accesstoken;

    public void setToken(String token){
        accesstoken = token;
    }

    @Override
    public void getHashMap(HashMap<String, String> data){
        super.getHashMap(data);
        data.put("openid",openid);
        data.put("nickname",nickname);
        data.put("province",province);
        data.put("city",city);
        data.put("country",country);
        data.put("headimgUrl",headimgUrl);
        data.put("unionid",unionid);
        data.put("sex",String.valueOf(sex));
        data.put("accesstoken",accesstoken);
    }

    /**
     * Returns true only when the JSON has openid and every other profile key. A missing key
     * throws, is caught and gives false, though fields read before it stay set. The access token
     * is not read here; it comes from setToken.
     */
    public boolean parse(String str) {
        if (str != null && str.length() > 0) {
            JSONObject jobj = null;
            try {

                jobj = new JSONObject(str);
                if (jobj.has("openid")) {
                    openid = jobj.getString("openid");
                    nickname = jobj.getString("nickname");
                    sex = jobj.getInt("sex");
                    city = jobj.getString("city");
                    province = jobj.getString("province");
                    country = jobj.getString("country");
                    // The JSON key is lowercase headimgurl, while the map key is headimgUrl.
                    headimgUrl = jobj.getString("headimgurl");
                    unionid = jobj.getString("unionid");
                    setRetCode(1);
                    setReason("获取用户信息成功");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
