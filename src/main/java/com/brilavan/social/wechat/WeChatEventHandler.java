/*
 * Receives WeChat SDK callbacks and forwards responses to the WeChatApi singleton by response
 * type.
 */
package com.brilavan.social.wechat;

import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatEventHandler implements IWXAPIEventHandler {
    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        Log.i("WeChatApi", "code = "+resp.errCode+" msg = "+resp.errStr);
        // Auth responses and message-share responses go to their own handlers; any other type is
        // only logged.
        switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH:
            {
                WeChatApi.getInstance().onResp_SendAuth(resp);
            }
            break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            {
                WeChatApi.getInstance().onResp_SendMessage(resp);
            }
            break;
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

}
