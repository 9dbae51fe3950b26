/*
 * Activity that hands each launch or new intent to a WeChatActivityHandler and then finishes
 * straight away.
 */
package com.brilavan.creatorbridge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.social.wechat.WeChatActivityHandler;

/**
 * 微信回调页（包名.wxapi.WXEntryActivity），把结果交给 WeChatActivityHandler 后关闭
 */
public class WXEntryActivity extends Activity {
    private WeChatActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeChatActivityHandler();
        handler.onCreate(this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first, so getIntent returns the new intent rather than the one that
        // launched the activity.
        setIntent(intent);
        handler.onNewIntent(intent);
        finish();
    }
}
