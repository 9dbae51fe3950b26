/*
 * Routes a WeChat entry activity's creation and new intents either to a static callback set from
 * outside or, when none is set, to the WeChat SDK with WeChatEventHandler as the listener.
 */
package com.brilavan.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatActivityHandler {
    private IWXAPI api;
    public interface WeChatActivityHandlerCallback {
        void onCreate(Context context);
        void onNewIntent(Intent intent);
    }

    public static WeChatActivityHandlerCallback mWeChatActivityHandlerCallback = null;

    /**
     * Without a callback, context must be an Activity, since its intent is handed to the SDK. This
     * is the only place api is created, so onNewIntent relies on it running first.
     */
    public void onCreate(Context context){

        if (mWeChatActivityHandlerCallback ==null) {
            api = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
            api.handleIntent(((Activity)context).getIntent(), new WeChatEventHandler());
        }else {
            mWeChatActivityHandlerCallback.onCreate(context);
        }

    }

    public void onNewIntent(Intent intent){
        if (mWeChatActivityHandlerCallback ==null) {
            api.handleIntent(intent, new WeChatEventHandler());
        }else {
            mWeChatActivityHandlerCallback.onNewIntent(intent);
        }
    }

}
