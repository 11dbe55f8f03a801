/*
 * Runs WeChat sign-in through shared static state. initialize or handle creates the API object,
 * and request sends an auth request. login turns the returned code into accessToken, openId and
 * unionId, which are held in static fields. loginByUnionId then posts unionId to the backend and
 * routes the parsed reply to loginListener or failedListener. userInfo reuses the stored token and
 * open id, so it only works after login has succeeded. Each listener is a single static slot that
 * the next registration replaces.
 */
package com.star.taxbaby.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.star.taxbaby.util.Consumer;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.util.RequestResultParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * WeChat login: request() asks the WeChat app for an auth code, WXEntryActivity hands it to
 * login(code), which trades it for a token and union id and then logs in to the backend by union
 * id. A union id the backend does not know ends in onFailed(parser); userInfo() then fetches the
 * WeChat profile for registering. Callbacks run on the main thread.
 */
public class WechatManager {
    /**
     * Used both to register with the WeChat API and as appid in the token exchange, so both uses
     * must carry the same value.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent only with the token request.
     */
    private static final String SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Null until initialize or handle runs; request treats null as WeChat being unavailable.
     */
    private static IWXAPI api;
    /**
     * Bound to the main looper, so listeners run on the UI thread whatever thread the network
     * callbacks use.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single slot: registering again replaces the previous listener, and a null slot drops the
     * result.
     */
    private static Consumer<RequestResultParser> loginListener;
    private static Consumer<Map<String, Object>> infoListener;
    private static Consumer<RequestResultParser> failedListener;
    /**
     * Set from login's token reply and read by loginByUnionId and unionId().
     */
    private static String unionId;
    private static String accessToken;
    private static String openId;

    public static void initialize(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public static void handle(Intent intent, IWXAPIEventHandler handler) {
        // Creates the API lazily when the handler is an Activity, for example when the entry
        // activity is the first thing to run.
        if (api == null && handler instanceof Activity) {
            initialize((Activity) handler);
        }
        api.handleIntent(intent, handler);
    }

    /**
     * Opens WeChat's authorisation; without WeChat installed it reports onFailed(null).
     */
    public static void request() {
        if (api == null || !api.isWXAppInstalled()) {
            // Failure is reported with a null parser, so the failed listener must accept null.
            deliver(failedListener, null);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for profile access, which the later userInfo call needs. WeChat returns state
        // unchanged with the reply.
        req.scope = "snsapi_userinfo";
        req.state = "taxbaby_login";
        api.sendReq(req);
    }

    public static void login(String code) {
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.WX_TOKEN)
                .url("https://api.weixin.qq.com/sns/oauth2/access_token")
                .withParam("appid", APP_ID)
                .withParam("secret", SECRET)
                .withParam("code", code)
                .withParam("grant_type", "authorization_code")
                .get()
                .build())
                .success(response -> {
                    // Gson parses into a raw Map, so the token fields are cast to String.
                    Map<String, Object> token = new Gson().fromJson(response.get(), Map.class);
                    // An errcode key means WeChat rejected the code. The error is only logged and
                    // no listener is told.
                    if (token.get("errcode") != null) {
                        Log.e("====微信登录", "获取access_token失败：" + token.get("errmsg"));
                        return;
                    }
                    accessToken = (String) token.get("access_token");
                    openId = (String) token.get("openid");
                    unionId = (String) token.get("unionid");
                    // The fields are stored before this call because loginByUnionId reads unionId.
                    loginByUnionId();
                })
                .fail(response -> Log.e("====微信登录", "获取access_token失败"));
    }

    private static void loginByUnionId() {
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.WX_LOGIN)
                .url("https://www.service.example/SBB/client/taxpayerCommonApp/loginByWechat")
                .withParam("customer.unionId", unionId)
                .post()
                .build())
                .success(response -> {
                    RequestResultParser parser = RequestResultParser.parse(response.get());
                    // A backend success goes to loginListener. Any other result, such as an
                    // unknown union id, goes to failedListener with the parser so the caller can
                    // inspect it.
                    deliver(parser.result() ? loginListener : failedListener, parser);
                })
                .fail(response -> Log.e("====微信登录", "登录失败"));
    }

    /**
     * Fetches the WeChat profile (unionid, headimgurl, nickname, ...) for onInfo.
     */
    public static void userInfo() {
        // Uses accessToken and openId from the last successful token reply; before that both are
        // null.
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.WX_INFO)
                .url("https://api.weixin.qq.com/sns/userinfo")
                .withParam("access_token", accessToken)
                .withParam("openid", openId)
                .get()
                .build())
                .success(response -> {
                    Map<String, Object> info = new Gson().fromJson(response.get(), Map.class);
                    // Same error handling as the token reply: the error is logged and onInfo is
                    // not called.
                    if (info.get("errcode") != null) {
                        Log.e("====微信登录", "获取用户信息失败：" + info.get("errmsg"));
                        return;
                    }
                    deliver(infoListener, info);
                })
                .fail(response -> Log.e("====微信登录", "获取用户信息失败"));
    }

    public static void onLogin(Consumer<RequestResultParser> listener) {
        loginListener = listener;
    }

    public static void onInfo(Consumer<Map<String, Object>> listener) {
        infoListener = listener;
    }

    public static void onFailed(Consumer<RequestResultParser> listener) {
        failedListener = listener;
    }

    public static String unionId() {
        return unionId;
    }

    /**
     * Posts instead of calling directly, so the listener runs after the current main-thread work
     * returns. A null listener drops the value.
     */
    private static <T> void deliver(Consumer<T> listener, T value) {
        if (listener != null) {
            mainHandler.post(() -> listener.apply(value));
        }
    }
}
