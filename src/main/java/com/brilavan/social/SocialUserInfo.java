package com.brilavan.social;

/**
 * 社交平台的用户信息，retCode/reason 与登录结果相同
 */
public class SocialUserInfo extends SocialLoginResult {
}
