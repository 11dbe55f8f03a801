/*
 * Activity that receives WeChat SDK callbacks. On creation and on each new intent it passes the
 * intent and itself, as the event handler, to WechatManager.handle. A successful response forwards
 * the authorization code to WechatManager.login, and a banned response shows a signature toast.
 * Every response closes the activity.
 */
package com.star.taxbaby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.star.taxbaby.components.WechatManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                WechatManager.handle(this.getIntent(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("====微信登录", "发起微信登录");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast requires that any successful response reaching here comes from an
                // authorization request.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                WechatManager.login(authResp.code);
                break;
            case BaseResp.ErrCode.ERR_BAN:
                Toast.makeText(this, "签名不正确！", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every error code, including ones with no case above, so the activity always
        // closes after a response.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this callback rather than
        // the one that first launched the activity.
        setIntent(intent);
        WechatManager.handle(intent, this);
    }
}
