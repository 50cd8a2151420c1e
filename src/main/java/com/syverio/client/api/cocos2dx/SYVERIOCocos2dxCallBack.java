/*
 * Bridges the platform SDK's listener interfaces to the Cocos2d-x game layer. Each callback
 * captures its arguments, wraps the forwarding call in a Runnable and passes it to queueEvent on
 * the surface view held by the SYVERIOCocos2dxWrapper singleton. The static handlers in
 * Cocos2dxUserCallBack, Cocos2dxPayCallBack, Cocos2dMessageCallBack and the other bridge classes
 * therefore run from that view's event queue, not on the thread the SDK called from. Payment and
 * response objects are unpacked into their code, message and trade or channel fields before
 * forwarding, while share and generic results are wrapped into a one-key JSON string. The wrapper
 * must already hold a surface view when the SDK fires any callback, because each method fetches it
 * at call time and dereferences it at once.
 */
package com.syverio.client.api.cocos2dx;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.MessageCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

/**
 * One instance can be registered for all nine listener interfaces. It has no fields, so each call
 * depends only on its arguments and on the wrapper singleton.
 */
public class SYVERIOCocos2dxCallBack implements UserCallBack, ExitCallBack, PayCallBack, MessageCallBack, ActivityCallBack, QueryMobileInfoCallBack, ShareCallBack,XGGenericCallBack, QuestionnaireCallBack {
    @Override
    public void onInitSuccess(final int code,final String  msg,final String channelCode) {
        // Parameters are final because the anonymous Runnable captures them. The forward runs
        // later, when the view drains its queue, and queued events run in the order queueEvent
        // received them, so init, login and logout results reach the game in arrival order.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onInitSuccess(code, msg, channelCode);
            }
        });
    }

    @Override
    public void onInitFail(final int code, final String msg, final String channelCode) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onInitFail(code, msg, channelCode);
            }
        });
    }

    @Override
    public void onLoginSuccess(final int code,final String authInfo) {
        // Login success forwards only the code and the authInfo string. Unlike onLoginFail, no
        // channel code is passed on.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onLoginSuccess(code, authInfo);
            }
        });
    }

    @Override
    public void onLoginFail(final int code,final String  msg,final String channelCode) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onLoginFail(code, msg, channelCode);
            }
        });
    }

    @Override
    public void onLoginCancel(final int code,final String  msg) {
        // Cancel and logout forward just the code and message, with no channel code.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onLoginCancel(code, msg);
            }
        });
    }

    @Override
    public void onLogoutFinish(final int code,final String  msg) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxUserCallBack.onLogoutFinish(code, msg);
            }
        });

    }

    @Override
    public void onNoChannelExiter() {
        // Both exit hooks take no arguments, so the queued Runnable captures nothing and only
        // signals the game side.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxExitCallBack.onNoChannelExiter();
            }
        });
    }

    @Override
    public void doExit() {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxExitCallBack.doExit();
            }
        });
    }

    @Override
    public void openActivity(final String msg) {
        // The log line is written on the SDK caller's thread before queuing. It marks when the
        // callback arrived, not when the game handled it.
        XGLog.i("SYVERIOCocos2dxCallBack openActivity");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.openActivity(msg);
            }
        });
    }

    @Override
    public void openUrl(final String msg) {
        XGLog.i("SYVERIOCocos2dxCallBack openUrl");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.openUrl(msg);
            }
        });
    }

    @Override
    public void launchApp(final String msg) {
        XGLog.i("SYVERIOCocos2dxCallBack launchApp");
        // The message string is forwarded untouched. Any parsing of its contents is left to the
        // Cocos2dMessageCallBack side.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.launchApp(msg);
            }
        });
    }

    @Override
    public void dealWithCustomAction(final String msg) {
        XGLog.i("SYVERIOCocos2dxCallBack dealWithCustomAction");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.dealWithCustomAction(msg);
            }
        });
    }

    @Override
    public void dealWithCustomMessage(final String msg) {
        XGLog.i("SYVERIOCocos2dxCallBack dealWithCustomMessage");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.dealWithCustomMessage(msg);
            }
        });
    }

    @Override
    public void dealWithDeviceToken(final String token) {
        XGLog.i("SYVERIOCocos2dxCallBack dealWithDeviceToken");
        // The device token is passed through as-is, in the same queued way as the message strings
        // above.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.dealWithDeviceToken(token);
            }
        });
    }

    @Override
    public void dealWithNotificationMessage(final String msg) {
        XGLog.i("SYVERIOCocos2dxCallBack dealWithNotificationMessage");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dMessageCallBack.dealWithNotificationMessage(msg);
            }
        });
    }

    @Override
    public void onPaySuccess(final PayInfo info,final PayResult payResult) {
        // payResult is read inside run, so the getters see its state when the queued event
        // executes, not when the SDK called. Success forwards the trade number from getXgTradeNo
        // and no channel fields.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxPayCallBack.onPaySuccess(payResult.getCode(), payResult.getMsg(), payResult.getGameTradeNo(), payResult.getXgTradeNo());
            }
        });
    }

    @Override
    public void onPayFail(final PayInfo info,final PayResult payResult) {
        // Fail, cancel, progress and others all forward one shape: code, message, game trade
        // number, channel code and channel message. None of the four forwards the getXgTradeNo
        // value that success sends.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxPayCallBack.onPayFail(payResult.getCode(), payResult.getMsg(), payResult.getGameTradeNo(), payResult.getChannelCode(), payResult.getChannelMsg());
            }
        });
    }

    @Override
    public void onPayCancel(final PayInfo info,final PayResult payResult) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxPayCallBack.onPayCancel(payResult.getCode(), payResult.getMsg(), payResult.getGameTradeNo(), payResult.getChannelCode(), payResult.getChannelMsg());
            }
        });
    }

    @Override
    public void onPayProgress(final PayInfo info,final PayResult payResult) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxPayCallBack.onPayProgress(payResult.getCode(), payResult.getMsg(), payResult.getGameTradeNo(), payResult.getChannelCode(), payResult.getChannelMsg());
            }
        });
    }

    @Override
    public void onPayOthers(final PayInfo info, final PayResult payResult) {
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxPayCallBack.onPayOthers(payResult.getCode(), payResult.getMsg(), payResult.getGameTradeNo(), payResult.getChannelCode(), payResult.getChannelMsg());
            }
        });
    }

    @Override
    public void onSendCaptchaFinish(final ResponseInfo responseInfo) {
        XGLog.i("ActivityCallBack onSendCaptchaFinish");
        // Each ResponseInfo callback reduces the response to its code and message. Any other data
        // it carries does not reach the game.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxActivityCallBack.onSendCaptchaFinish(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    @Override
    public void onBindMobileFinish(final ResponseInfo responseInfo) {
        XGLog.i("ActivityCallBack onBindMobileFinish");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxActivityCallBack.onBindMobileFinish(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    @Override
    public void onExchangeGiftCodeFinish(final ResponseInfo responseInfo) {
        XGLog.i("SYVERIOCocos2dxCallBack onExchangeGiftCodeFinish");
        // Gift-code exchange uses the same code-and-message reduction as the captcha and
        // mobile-binding results above.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxActivityCallBack.onExchangeGiftCodeFinish(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    @Override
    public void onGetBindInfo(final ResponseInfo responseInfo) {
        XGLog.i("QueryMobileInfoCallBack onGetBindInfo");
        // The three bind-info queries differ only in which static Cocos2dxQueryMobileInfoCallBack
        // method receives the code and message.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxQueryMobileInfoCallBack.onGetBindInfo(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    @Override
    public void onGetBindInfoByUid(final ResponseInfo responseInfo) {
        XGLog.i("QueryMobileInfoCallBack onGetBindInfoByUid");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByUid(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    @Override
    public void onGetBindInfoByMobile(final ResponseInfo responseInfo) {
        XGLog.i("QueryMobileInfoCallBack onGetBindInfoByMobile");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable(){
            @Override
            public  void run(){
                Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByMobile(responseInfo.getCode(), responseInfo.getMsg());
            }
        });
    }

    /**
     * 分享成功回调
     */
    @Override
    public void onShareSuccess(final Object result) {
        XGLog.i("Cocos2dxShareCallBack onShareSuccess");
        // The JSON is built inside run, on the queued side, so the SDK thread only captures the
        // raw result object.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject=new JSONObject();
                try{
                    // JSONObject.put with a null value removes the key instead of storing it, so
                    // null is replaced with an empty string to keep the key present. A result of
                    // "ok" yields {"result":"ok"}, and null yields {"result":""}.
                    jsonObject.put("result",result!=null?result:"");
                }catch (Exception e){
                    // If put throws, for instance for a NaN or infinite Double, the exception is
                    // logged and the empty object "{}" is still forwarded, so the game always gets
                    // the callback.
                    XGLog.e("onShareSuccess result toJson exception.",e);
                }
                Cocos2dxShareCallBack.onShareSuccess(jsonObject.toString());
            }
        });
    }

    /**
     * 分享失败回调
     */
    @Override
    public void onShareFail( final Object error) {
        XGLog.i("Cocos2dxShareCallBack onShareFail");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject=new JSONObject();
                try{
                    // This mirrors onShareSuccess but uses the key "error". A null error becomes
                    // {"error":""}, and a failed put still sends "{}".
                    jsonObject.put("error",error!=null?error:"");
                }catch (Exception e){
                    XGLog.e("onShareFail errorMsg toJson exception.",e);
                }
                Cocos2dxShareCallBack.onShareFail(jsonObject.toString());
            }
        });
    }

    @Override
    public void onXGGenericCallBack(final int code, final String customInfo, final Object result) {
        XGLog.i("Cocos2dxXGGenericCallBack onXGGenericCallBack");
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject=new JSONObject();
                try{
                    // Only result goes through the JSON wrapping. The code and customInfo reach
                    // the game unchanged, so a null customInfo stays null.
                    jsonObject.put("result",result!=null?result:"");
                }catch (Exception e){
                    XGLog.e("onXGGenericCallBack result toJson exception.",e);
                }
                Cocos2dxXGGenericCallBack.onXGGenericCallBack(code, customInfo, jsonObject.toString());
            }
        });
    }

    @Override
    public void doFinishQuestionnaire(final String giftInfo) {
        XGLog.i("Cocos2dxQuestionnaireCallBack doFinishQuestionnaire");
        // The gift info string is forwarded as received, without JSON wrapping, unlike the share
        // and generic results.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxQuestionnaireCallBack.doFinishQuestionnaire(giftInfo);
            }
        });
    }

    @Override
    public void doFreshQuestionnaire(final String questionnaireName) {
        XGLog.i("Cocos2dxQuestionnaireCallBack doFreshQuestionnaire");
        // The questionnaire name is passed straight through. Both questionnaire hooks log first on
        // the caller's thread and then queue the forward.
        SYVERIOCocos2dxWrapper.getInstance().getGlSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxQuestionnaireCallBack.doFreshQuestionnaire(questionnaireName);
            }
        });
    }
}
