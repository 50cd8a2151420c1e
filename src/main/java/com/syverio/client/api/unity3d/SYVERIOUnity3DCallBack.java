/*
 * Implements every callback interface and turns each call into one message to the game engine: the
 * interface method's name plus a JSON object of its arguments keyed by name. All callbacks go
 * through send, which builds the JSON and hands it to deliver. Unity's deliver posts it to the
 * GAME_OBJECT; SYVERIOUeCallBack overrides deliver to route the same method and JSON to Unreal.
 * Pay callbacks send only the PayResult fields, and ResponseInfo callbacks send code, msg and
 * data.
 */
package com.syverio.client.api.unity3d;

import com.syverio.client.api.callback.AccountBindCallBack;
import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.AnnounceCallBack;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.LiveCallBack;
import com.syverio.client.api.callback.MessageCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ProductInfoCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.SocialCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every SDK callback to Unity: UnityPlayer.UnitySendMessage(GAME_OBJECT, the callback's
 * method name, a JSON object of its arguments by name).
 */
public class SYVERIOUnity3DCallBack implements UserCallBack, ExitCallBack, PayCallBack, MessageCallBack, ActivityCallBack,
        QueryMobileInfoCallBack, ShareCallBack, XGGenericCallBack, QuestionnaireCallBack, AccountBindCallBack,
        ProductInfoCallBack, LiveCallBack, AnnounceCallBack, SocialCallBack {
    /** The Unity GameObject whose script receives the SDK's callbacks. */
    public static final String GAME_OBJECT = "SYVERIOCallBack";

    /**
     * Unity is reached by its GameObject, so the adapter is not needed here.
     */
    public SYVERIOUnity3DCallBack(IUnity3DAdapter adapter) {
    }

    /**
     * keyValues: name, value, name, value...
     */
    private void send(String method, Object... keyValues) {
        // The keys are added in the order given. With an odd count, the loop's i + 1 bound drops
        // the last unpaired key.
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A null value becomes "" so the key is still present. For example,
                // onLoginCancel(0, null) yields {"code":0,"msg":""}. Non-null objects are put as
                // given, so a JSON object or array passed as a result is nested rather than
                // quoted.
                json.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is only logged. The JSON built so far is still delivered, so the game
            // always receives a message, possibly with fewer keys.
            XGLog.e(method + " toJson failed", e);
        }
        // Every callback ends up here, which is why overriding deliver is enough to reroute all of
        // them.
        deliver(method, json.toString());
    }

    /**
     * Protected so that a subclass can send the same method name and JSON through another channel;
     * the Unreal callback does exactly that.
     */
    protected void deliver(String method, String json) {
        // Unity's UnitySendMessage finds the GameObject by name and calls the script method of
        // that name with the JSON string as its single argument.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json);
    }

    /**
     * payResult is read without a check, so it must not be null. These keys match
     * PayResult.toJson.
     */
    private void sendPay(String method, PayResult payResult) {
        send(method, "code", payResult.getCode(), "msg", payResult.getMsg(), "gameTradeNo", payResult.getGameTradeNo(),
                "xgTradeNo", payResult.getXgTradeNo(), "channelCode", payResult.getChannelCode(), "channelMsg", payResult.getChannelMsg());
    }

    private void sendResponse(String method, ResponseInfo responseInfo) {
        // getData may be any object. A null value is sent as "", like every other null value.
        send(method, "code", responseInfo.getCode(), "msg", responseInfo.getMsg(), "data", responseInfo.getData());
    }

    @Override
    public void onInitSuccess(int code, String msg, String channelCode) {
        send("onInitSuccess", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onInitFail(int code, String msg, String channelCode) {
        send("onInitFail", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onLoginSuccess(int code, String authInfo) {
        // Login success sends authInfo in place of msg and has no channelCode.
        send("onLoginSuccess", "code", code, "authInfo", authInfo);
    }

    @Override
    public void onLoginFail(int code, String msg, String channelCode) {
        send("onLoginFail", "code", code, "msg", msg, "channelCode", channelCode);
    }

    @Override
    public void onLoginCancel(int code, String msg) {
        send("onLoginCancel", "code", code, "msg", msg);
    }

    @Override
    public void onLogoutFinish(int code, String msg) {
        send("onLogoutFinish", "code", code, "msg", msg);
    }

    @Override
    public void onNoChannelExiter() {
        // A callback with no arguments still sends a JSON object: the string "{}".
        send("onNoChannelExiter");
    }

    @Override
    public void doExit() {
        send("doExit");
    }

    @Override
    public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
        // The PayInfo argument is dropped here and in the other pay callbacks, so the game sees
        // only the result fields.
        sendPay("onPaySuccess", payResult);
    }

    @Override
    public void onPayFail(PayInfo payInfo, PayResult payResult) {
        sendPay("onPayFail", payResult);
    }

    @Override
    public void onPayCancel(PayInfo payInfo, PayResult payResult) {
        sendPay("onPayCancel", payResult);
    }

    @Override
    public void onPayProgress(PayInfo payInfo, PayResult payResult) {
        sendPay("onPayProgress", payResult);
    }

    @Override
    public void onPayOthers(PayInfo payInfo, PayResult payResult) {
        sendPay("onPayOthers", payResult);
    }

    @Override
    public void openActivity(String msg) {
        send("openActivity", "msg", msg);
    }

    @Override
    public void openUrl(String msg) {
        send("openUrl", "msg", msg);
    }

    @Override
    public void launchApp(String msg) {
        send("launchApp", "msg", msg);
    }

    @Override
    public void dealWithCustomAction(String msg) {
        send("dealWithCustomAction", "msg", msg);
    }

    @Override
    public void dealWithCustomMessage(String msg) {
        send("dealWithCustomMessage", "msg", msg);
    }

    @Override
    public void dealWithDeviceToken(String token) {
        // The token goes under "token", not "msg", unlike the other message callbacks.
        send("dealWithDeviceToken", "token", token);
    }

    @Override
    public void dealWithNotificationMessage(String msg) {
        send("dealWithNotificationMessage", "msg", msg);
    }

    @Override
    public void onSendCaptchaFinish(ResponseInfo responseInfo) {
        sendResponse("onSendCaptchaFinish", responseInfo);
    }

    @Override
    public void onBindMobileFinish(ResponseInfo responseInfo) {
        sendResponse("onBindMobileFinish", responseInfo);
    }

    @Override
    public void onExchangeGiftCodeFinish(ResponseInfo responseInfo) {
        sendResponse("onExchangeGiftCodeFinish", responseInfo);
    }

    @Override
    public void onGetBindInfo(ResponseInfo responseInfo) {
        sendResponse("onGetBindInfo", responseInfo);
    }

    @Override
    public void onGetBindInfoByUid(ResponseInfo responseInfo) {
        sendResponse("onGetBindInfoByUid", responseInfo);
    }

    @Override
    public void onGetBindInfoByMobile(ResponseInfo responseInfo) {
        sendResponse("onGetBindInfoByMobile", responseInfo);
    }

    @Override
    public void onShareSuccess(Object result) {
        send("onShareSuccess", "result", result);
    }

    @Override
    public void onShareFail(Object error) {
        // A share failure puts its object under "error", not "result".
        send("onShareFail", "error", error);
    }

    @Override
    public void onXGGenericCallBack(int code, String customInfo, Object result) {
        send("onXGGenericCallBack", "code", code, "customInfo", customInfo, "result", result);
    }

    @Override
    public void doFinishQuestionnaire(String giftInfo) {
        send("doFinishQuestionnaire", "giftInfo", giftInfo);
    }

    @Override
    public void doFreshQuestionnaire(String questionnaireName) {
        send("doFreshQuestionnaire", "questionnaireName", questionnaireName);
    }

    @Override
    public void onAccountBindState(int code, String msg, Object result) {
        send("onAccountBindState", "code", code, "msg", msg, "result", result);
    }

    @Override
    public void onProductsInfo(int code, String msg, Object result) {
        send("onProductsInfo", "code", code, "msg", msg, "result", result);
    }

    @Override
    public void onLiveCallBack(int code, String msg, Object result) {
        send("onLiveCallBack", "code", code, "msg", msg, "result", result);
    }

    @Override
    public void onAnnounceCallBack(int code, String msg, Object result) {
        send("onAnnounceCallBack", "code", code, "msg", msg, "result", result);
    }

    @Override
    public void onSocialCallBack(int code, String msg, Object result) {
        send("onSocialCallBack", "code", code, "msg", msg, "result", result);
    }
}
