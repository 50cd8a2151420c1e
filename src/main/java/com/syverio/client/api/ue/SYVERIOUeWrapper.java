/*
 * Forwards calls from the game engine to the SYVERIO singleton. Most methods pass their arguments
 * straight through. Some first adapt them: JSON strings are parsed into separate values, flat
 * strings are packed into a BindMobileInfo or split into an array, and calls that need an activity
 * are posted to its UI thread after a null check. Two fields are shared by all methods:
 * currentActivity, set from outside through setCurrentActivity, and callback, created by
 * setCallback and handed to every call that reports a result. Call setCurrentActivity first, then
 * setCallback, then the rest.
 */
package com.syverio.client.api.ue;

import android.app.Activity;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGLog;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge that forwards calls from the game engine to SYVERIO. It holds the current
 * activity for UI-bound calls and one callback that every result-returning call shares.
 */
public class SYVERIOUeWrapper {

    /**
     * Logged by every UI-bound method that finds no current activity; such calls return without
     * invoking SYVERIO or any callback.
     */
    private static final String ACTIVITY_NULL_ERROR_MSG = "main activity is null, please check if your main activity is inheried from syverio activity or call syverio lifecyle interfaces(such as onCreate/onStart and etc.)";

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SYVERIOUeWrapper sInstance = null;

    /**
     * Stays null until setCallback() runs, so calls made before that hand SYVERIO a null callback.
     */
    private SYVERIOUeCallBack callback = null;

    /**
     * Each UI-bound method reads this twice: once on the caller's thread for the null check, and
     * again inside the posted lambda. If setCurrentActivity runs between the two reads, SYVERIO
     * receives the newer activity.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * There is no check here. Passing null makes every UI-bound method log and return until a
     * non-null activity is set again.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The outer check avoids taking the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static SYVERIOUeWrapper getInstance() {
        if (sInstance == null) {
            synchronized (SYVERIOUeWrapper.class) {
                if (sInstance == null) {
                    sInstance = new SYVERIOUeWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call builds a new SYVERIOUeCallBack and re-registers it everywhere, replacing the one
     * earlier calls captured. Call setCurrentActivity() first, because initQuestionnaire receives
     * the current activity as it is at this moment.
     */
    public void setCallback() {
        callback = new SYVERIOUeCallBack();
        // With no SYVERIO instance, nothing is registered, but the field still holds the new
        // callback for later calls.
        if (SYVERIO.getInstance() != null) {
            SYVERIO.getInstance().setUserCallBack(callback);
            SYVERIO.getInstance().setPayCallBack(callback);
            SYVERIO.getInstance().setXGMessageCallBack(callback);
            SYVERIO.getInstance().setXgGenericCallBack(callback);
            // The current activity is passed as it is, even when null; this call has no null
            // check, unlike the UI-bound methods.
            SYVERIO.getInstance().initQuestionnaire(getCurrentActivity(), callback);
        }

    }

    /**
     * 游戏加载配置
     */
    public void onGameLoadConfig() {
        // This and the other plain forwards run SYVERIO on the caller's thread, with no activity
        // check and no thread switch.
        SYVERIO.getInstance().onGameLoadConfig();
    }

    /**
     * 游戏加载资源
     */
    public void onGameLoadResource() {
        SYVERIO.getInstance().onGameLoadResource();
    }

    /**
     * 生成订单结果
     *
     * @param gameOrderInfoJson json信息：
     *                          productId：商品id
     *                          state：生成状态
     *                          gameTradeNo：游戏订单号
     *                          code：错误码
     *                          msg：返回信息
     */
    public void onGameCreateOrderResult(String gameOrderInfoJson) {
        // getString throws when any of the five keys is missing. The whole result is then dropped
        // with only a warning, and SYVERIO is not told.
        try {
            // A malformed string also throws JSONException here, so it takes the same path as a
            // missing key.
            JSONObject json = new JSONObject(gameOrderInfoJson);
            // Android's getString converts non-string values. For example,
            // {"productId":"p1","state":"1","gameTradeNo":"t9","code":0,"msg":"ok"} yields code
            // "0".
            String productId = json.getString("productId");
            String state = json.getString("state");
            String gameTradeNo = json.getString("gameTradeNo");
            String nOrderCreateCode = json.getString("code");
            String szOrderCreateMsg = json.getString("msg");
            // Placeholders {0} to {4} take the five values in the order they are listed below.
            XGLog.d(MessageFormat.format("unity call gameCreateOrderResult............." +
                            " productId = {0} " +
                            ",state = {1} ," +
                            "gameTradeNo = {2} , " +
                            "nOrderCreateCode= {3} , " +
                            "szOrderCreateMsg = {4}",
                    productId,
                    state,
                    gameTradeNo,
                    nOrderCreateCode,
                    szOrderCreateMsg
            ));


            // The arguments go in the same order they were read, so code and msg fill the last two
            // parameters.
            SYVERIO.getInstance().onGameCreateOrderResult(productId,
                    state,
                    gameTradeNo,
                    nOrderCreateCode,
                    szOrderCreateMsg);
        } catch (JSONException e) {
            XGLog.w("onGameCreateOrderResult parse Json fail", e);
        }
    }


    /**
     * 选择商品
     *
     * @param productJson productId：选择的商品id
     */
    public void onSelectProduct(String productJson) {
        try {
            // Only productId is read and any other keys are ignored. If productId is missing, the
            // call is skipped and a warning is logged.
            JSONObject json = new JSONObject(productJson);
            String productId = json.getString("productId");
            XGLog.d("unity call selectProduct............. productId = " + productId);
            SYVERIO.getInstance().onSelectProduct(productId);
        } catch (JSONException e) {
            XGLog.w("onSelectProduct parse Json fail", e);
        }
    }


    /**
     * 游戏登出
     *
     * @param customParams 自定义参数
     */
    public void onLogoutGame(String customParams) {
        // customParams reaches SYVERIO unchanged and, unlike its neighbours, this call writes no
        // log line.
        SYVERIO.getInstance().onLogoutGame(customParams);
    }

    /**
     * 语言切换
     *
     * @param language 语言
     */
    public void switchLanguage(String language) {
        XGLog.d("unity call switchLanguage............. language = " + language);
        SYVERIO.getInstance().switchLanguage(language);
    }

    /**
     * 打开系统设置
     *
     * @param customParams 自定义参数
     */

    public void openSystemSettings(String customParams) {
        XGLog.d("unity call openSystemSettings............. customParams = " + customParams);
        SYVERIO.getInstance().openSystemSettings(customParams);
    }

    /**
     * 跳转官方qq群
     *
     * @param customParams 自定义参数
     */
    public void joinQQGroup(String customParams) {
        XGLog.d("unity call joinQQGroup............. customParams = " + customParams);
        SYVERIO.getInstance().joinQQGroup(customParams);
    }


    /**
     * 领取礼包码
     */
    public void exchangeGiftCode(String giftCode, String uid, String serverId, String zoneId, String roleId) {
        // The order changes here. The engine passes giftCode first, but SYVERIO receives uid,
        // roleId, serverId, zoneId, giftCode. For example, ("G1","u7","s2","z3","r9") is sent as
        // ("u7","r9","s2","z3","G1").
        SYVERIO.getInstance().exchangeGiftCode(uid, roleId, serverId, zoneId, giftCode, callback);
    }

    /**
     * Plain queries like this one return SYVERIO's answer synchronously to the engine.
     */
    public boolean hasPackedChannel() {
        return SYVERIO.getInstance().hasPackedChannel();
    }


    public String getChannelId() {
        return SYVERIO.getInstance().getChannelId();
    }

    public int getUserState() {
        return SYVERIO.getInstance().getUserState();
    }

    /**
     * 请求支持的方法
     *
     * @param methodName 方法名
     * @return true支持，false不支持
     */
    public boolean isMethodSupport(String methodName) {
        return SYVERIO.getInstance().isMethodSupport(methodName);
    }

    public String callXGMethod(String methodName, String data, String customParams) {
        // The result object is turned into a string for the engine. If SYVERIO returns null,
        // toString throws NullPointerException back to the caller.
        return SYVERIO.getInstance().callXGMethod(methodName, data, callback, customParams).toString();
    }

    public void openWebActivity(String title, String width, String height, String url, String customParams) {
        // The activity is passed without a null check and without posting to the UI thread, so
        // SYVERIO runs on the caller's thread.
        SYVERIO.getInstance().openWebActivity(getCurrentActivity(), title, width, height, url, customParams);
    }

    /**
     * 登录(带回调)
     *
     * @param customParams 自定义参数
     */
    public void login(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // SYVERIO runs on the UI thread, so the caller may be on any thread. The call happens later
        // and this method returns at once.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().login(getCurrentActivity(), customParams));
    }

    /**
     * 调用渠道支付
     *
     * @param payInfo 支付信息
     */

    public void pay(final PayInfo payInfo) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // The lambda reads the callback field when it runs, not when it is posted. A setCallback
        // call in between therefore changes which callback receives the pay result.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().pay(getCurrentActivity(), payInfo, callback));
    }

    public void getBindInfoByUid(String uid) {
        // Both bind-info lookups run on the caller's thread. Their results arrive only through the
        // shared callback.
        SYVERIO.getInstance().getBindInfoByUid(uid, callback);
    }

    public void getBindInfoByMobile(String mobile) {
        SYVERIO.getInstance().getBindInfoByMobile(mobile, callback);
    }

    public void openUserCenter(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // Like login, this posts the call and returns at once. Whatever SYVERIO does with the
        // activity happens later, on the UI thread.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().openUserCenter(getCurrentActivity(), customParams));
    }

    public void logout(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().logout(getCurrentActivity(), customParams));
    }

    public void switchAccount(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().switchAccount(getCurrentActivity(), customParams));
    }

    /**
     * 释放sdk资源
     */
    public void releaseResource(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // Resources are released on the UI thread after this method returns, so the engine cannot
        // rely on them being gone when the call finishes.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().releaseResource(getCurrentActivity(), customParams));

    }

    public void exit(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // Among the posted lifecycle calls, only exit also passes the shared callback.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().exit(getCurrentActivity(), callback, customParams));
    }


    public void onEvent(RoleInfo roleInfo, String eventId, String eventName, int eventCount, String extDataString) {
        // The extra data stays null when the string is null, empty or malformed. The event is
        // still sent in every case. For example, "" gives null and {"k":1} gives an object.
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(extDataString)) {
            try {
                jsonObject = new JSONObject(extDataString);
            } catch (JSONException e) {
                XGLog.e("parse json failed", e);
            }
        }
        SYVERIO.getInstance().onEvent(roleInfo, eventId, eventName, eventCount, jsonObject);
    }

    public void onVirtualCurrencyReward(RoleInfo roleInfo, int amount, String currencyName, int rewardAmount, String operateAction, String rewardType, String rewardId) {
        // The reward, purchase and consume calls pass their counts and names through unchanged.
        // Only the consume call adds totalAmount and customParams.
        SYVERIO.getInstance().onVirtualCurrencyReward(roleInfo, amount, currencyName, rewardAmount, operateAction, rewardType, rewardId);
    }

    public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String currencyName, int purchaseAmount, String operateAction) {
        SYVERIO.getInstance().onVirtualCurrencyPurchase(roleInfo, amount, currencyName, purchaseAmount, operateAction);
    }

    public void onVirtualCurrencyConsume(RoleInfo roleInfo, int amount, String currencyName, int consumeAmount, String operateAction, int totalAmount, String customParams) {
        SYVERIO.getInstance().onVirtualCurrencyConsume(roleInfo, amount, currencyName, consumeAmount, operateAction, totalAmount, customParams);
    }

    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        // The mission calls take the same six arguments, and only the method name tells begin,
        // fail and success apart.
        SYVERIO.getInstance().onMissionBegin(roleInfo, missionId, missionName, missionType, missionStep, customParams);
    }

    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        SYVERIO.getInstance().onMissionFail(roleInfo, missionId, missionName, missionType, missionStep, customParams);
    }

    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        SYVERIO.getInstance().onMissionSuccess(roleInfo, missionId, missionName, missionType, missionStep, customParams);
    }

    public void onNewUserMission(RoleInfo roleInfo) {
        SYVERIO.getInstance().onNewUserMission(roleInfo);
    }

    public void onPublicFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue) {
        // The public and private fun-code calls have the same signature and differ only in the
        // SYVERIO method they reach.
        SYVERIO.getInstance().onPublicFunCodeUse(roleInfo, funCode, funName, customParams, funValue);
    }

    public void onPrivateFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue) {
        SYVERIO.getInstance().onPrivateFunCodeUse(roleInfo, funCode, funName, customParams, funValue);
    }

    public void onOpenAnnouncement() {
        SYVERIO.getInstance().onOpenAnnouncement();
    }

    public void onCloseAnnouncement() {
        SYVERIO.getInstance().onCloseAnnouncement();
    }

    public void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // The activity is needed only to reach the UI thread; SYVERIO does not receive it.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().refreshQuestionnaireByQuestInfo(roleInfo, questInfo));
    }

    public void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().refreshQuestionnaire(roleInfo, missionId, missionName, customParams));
    }

    public void openXgQuestionnaire(final int widthPercent, final int heightPercent, final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // The width and height percentages pass through without a range check.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().openXgQuestionnaire(getCurrentActivity(), widthPercent, heightPercent, customParams));
    }

    public void bindMobile(String mobile, String uid, String serverId, String zoneId, String roleId, String roleName, String captcha) {
        // The six identity fields are packed into one object. The captcha travels as a separate
        // argument and is not stored in it.
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(uid);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(zoneId);
        bindMobileInfo.setRoleId(roleId);
        bindMobileInfo.setRoleName(roleName);
        SYVERIO.getInstance().bindMobile(bindMobileInfo, captcha, callback);
    }

    public void sendCaptcha(String mobile, String uid, String serverId, String zoneId, String roleId, String roleName) {
        // The fields are packed the same way as in bindMobile, minus the captcha. The result of
        // sending the code comes back through the shared callback.
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(uid);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(zoneId);
        bindMobileInfo.setRoleId(roleId);
        bindMobileInfo.setRoleName(roleName);
        SYVERIO.getInstance().sendCaptcha(bindMobileInfo, callback);
    }

    public void bindAccount(final String customParams) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().bindAccount(getCurrentActivity(), customParams));
    }

    public void requestPermissions(String permissionList) {
        // The string is split on commas without trimming. "a, b" gives "a" and " b", and "" gives
        // a one-element array holding "". A null list throws NullPointerException before SYVERIO
        // is reached.
        String[] permissions = permissionList.split(",");
        SYVERIO.getInstance().requestPermissions(permissions);
    }

    public void scanQRCode(String customParams) {
        SYVERIO.getInstance().scanQRCode(customParams);
    }

    public void onCreateRole(RoleInfo roleInfo) {
        // Role lifecycle events pass the RoleInfo unchanged, with no activity and no callback.
        SYVERIO.getInstance().onCreateRole(roleInfo);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        SYVERIO.getInstance().onEnterGame(roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        SYVERIO.getInstance().onRoleLevelup(roleInfo);
    }

    public void onPayFinish(PayInfo payInfo) {
        // Only this entry point logs before forwarding a payment-completion event.
        XGLog.d("cocos call onPayFinish.....................");
        SYVERIO.getInstance().onPayFinish(payInfo);
    }

    public void xgFeedBack(String roleId, String areaId, String ext) {
        // The activity is passed without a null check and on the caller's thread, unlike the
        // posted share calls below.
        SYVERIO.getInstance().xgFeedBack(getCurrentActivity(), roleId, areaId, ext);
    }

    public void openXgShare(ShareInfo shareInfo) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // Both the activity and the callback are read when the lambda runs, so the share result
        // goes to whichever callback is current at that moment.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().openXgShare(getCurrentActivity(), shareInfo, callback));
    }

    /**
     * Like the other share calls, this one needs an activity only to post to the UI thread. Unlike
     * them, it does not pass the activity to SYVERIO.
     */
    public void xgShare(ShareInfo shareInfo) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().xgShare(shareInfo, callback));
    }

    public void xgShareViaChannel(ShareInfo shareInfo) {
        if (getCurrentActivity() == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }
        // This follows openXgShare: it posts to the UI thread and passes both the activity and the
        // shared callback.
        getCurrentActivity().runOnUiThread(() -> SYVERIO.getInstance().xgShareViaChannel(getCurrentActivity(), shareInfo, callback));
    }

}
