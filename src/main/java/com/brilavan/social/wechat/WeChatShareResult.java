package com.brilavan.social.wechat;

import com.brilavan.social.SocialLoginResult;

/**
 * 微信分享结果：retCode 0 失败，1 成功，2 取消
 */
public class WeChatShareResult extends SocialLoginResult {
}
