/*
 * Forwards calls from the game to the SYVERIO singleton through one lazily created instance of
 * this class. The calls that show UI or start account, payment, sharing, questionnaire and
 * resource flows first check that an activity has been set. If none is set they log
 * ACTIVITY_NULL_ERROR_MSG and return; otherwise they post the SYVERIO call to that activity's UI
 * thread. Reporting hooks, queries, gift-code, feedback, web and mobile-binding calls go straight
 * to SYVERIO on the calling thread. The shared state is the current activity, the GL surface view
 * and one callback object. setCurrentActivity and then setCallback should run before the rest,
 * because the UI-thread calls need the activity and many calls hand over the callback field as it
 * stands.
 */
package com.syverio.client.api.cocos2dx;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cocos2dx接入API
 */
public class SYVERIOCocos2dxWrapper {
    /**
     * Stored and returned through its getter and setter only; no other method in this class reads
     * it.
     */
    private GLSurfaceView glSurfaceView;
    /**
     * Serves both as the readiness check and as the way onto the UI thread. It stays null until
     * setCurrentActivity runs, and until then every UI-thread method here logs and returns without
     * reaching SYVERIO.
     */
    private Activity currentActivity;
    /**
     * Null until setCallback runs. Every method that hands a callback to SYVERIO passes whatever
     * this field holds at call time, so setCallback has to come before those calls.
     */
    private SYVERIOCocos2dxCallBack callback;

    /**
     * Created on the first getInstance call and kept for the life of the process; every caller
     * shares its activity and callback fields.
     */
    private static SYVERIOCocos2dxWrapper sInstance;
    private static final String ACTIVITY_NULL_ERROR_MSG = "main activity is null, please check if your main activity is inheried from syverio activity or call syverio lifecyle interfaces(such as onCreate/onStart and etc.)";

    /**
     * The outer null check skips the lock once the instance exists. The inner check, done while
     * holding the class lock, makes sure that when two threads race on the first call only the
     * first to enter constructs the instance.
     */
    public static SYVERIOCocos2dxWrapper getInstance() {
        if (sInstance == null) {
            synchronized (SYVERIOCocos2dxWrapper.class) {
                if (sInstance == null) {
                    sInstance = new SYVERIOCocos2dxWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shows the pattern used by every UI-thread method. The null check runs on the caller's
     * thread. The SYVERIO call is deferred to the UI thread, and the Runnable reads
     * getCurrentActivity again when it runs, so it uses whichever activity is set at that moment,
     * not the one that passed the check.
     */
    public void login(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().login(getCurrentActivity(), customParams);
            }
        });
    }

    /**
     * The callback field is also read when the Runnable runs, not when pay is called. A
     * setCallback that lands between posting and running is therefore the one SYVERIO receives.
     */
    public void pay(final PayInfo payInfo) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().pay(getCurrentActivity(), payInfo, callback);
            }
        });
    }

    public void openUserCenter(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().openUserCenter(getCurrentActivity(), customParams);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread with no activity check. It returns SYVERIO's result
     * as a string so the caller gets plain text back.
     */
    public String callXGMethod(String methodName, String parameters, String customParams) {
        return SYVERIO.getInstance().callXGMethod(methodName, parameters, callback, customParams).toString();
    }

    public void exit(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().exit(getCurrentActivity(), callback, customParams);
            }
        });
    }

    public void switchAccount(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().switchAccount(getCurrentActivity(), customParams);
            }
        });
    }

    public void bindAccount(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().bindAccount(getCurrentActivity(), customParams);
            }
        });
    }

    public void logout(final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().logout(getCurrentActivity(), customParams);
            }
        });
    }

    public void openXgShare(final ShareInfo shareInfo) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().openXgShare(getCurrentActivity(), shareInfo, callback);
            }
        });
    }

    /**
     * The activity is needed here only to post onto the UI thread; the SYVERIO call itself
     * receives no activity, unlike openXgShare and xgShareViaChannel.
     */
    public void xgShare(final ShareInfo shareInfo) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().xgShare(shareInfo, callback);
            }
        });
    }

    public void xgShareViaChannel(final ShareInfo shareInfo) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().xgShareViaChannel(getCurrentActivity(), shareInfo, callback);
            }
        });
    }

    public boolean isMethodSupport(String methodName) {
        return SYVERIO.getInstance().isMethodSupport(methodName);
    }

    /**
     * The uid comes from AuthService.getUid rather than from the caller. The call runs on the
     * calling thread, and its outcome is handed to SYVERIO through the callback field.
     */
    public void exchangeGiftCode(String serverId, String serverName, String roleId, String roleName, String giftCode) {
        SYVERIO.getInstance().exchangeGiftCode(AuthService.getUid(), roleId, serverId, "", giftCode, callback);
    }

    /**
     * Both this method and openWebActivity pass the current activity to SYVERIO as it stands, with
     * no null check and without switching to the UI thread.
     */
    public void xgFeedBack(String title, String description, String attachmentsPaths) {
        SYVERIO.getInstance().xgFeedBack(getCurrentActivity(), title, description, attachmentsPaths);
    }

    public String getChannelId() {
        return SYVERIO.getInstance().getChannelId();
    }

    public boolean hasPackedChannel() {
        return SYVERIO.getInstance().hasPackedChannel();
    }

    public void openWebActivity(String channelId, String packageName, String activityName, String url, String cookieDomain) {
        SYVERIO.getInstance().openWebActivity(getCurrentActivity(), channelId, packageName, activityName, url, cookieDomain);
    }

    /**
     * Returns SYVERIO's int state directly; this class gives the value no meaning of its own.
     */
    public int getUserState () {
        return SYVERIO.getInstance().getUserState();
    }

    /**
     * The width and height percentages are passed through unchanged; this method does no range
     * check on them.
     */
    public void openXgQuestionnaire(final int widthPercent, final int heightPercent, final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().openXgQuestionnaire(getCurrentActivity(), widthPercent, heightPercent, customParams);
            }
        });
    }

    /**
     * As with xgShare, the activity only provides the UI thread; SYVERIO receives the role and
     * mission values but no activity.
     */
    public void refreshQuestionnaire(final RoleInfo roleInfo, final String missionId, final String missionName, final String customParams) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().refreshQuestionnaire(roleInfo, missionId, missionName, customParams);
            }
        });
    }

    public void refreshQuestionnaireByQuestInfo(final RoleInfo roleInfo, final QuestInfo questInfo) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().refreshQuestionnaireByQuestInfo(roleInfo, questInfo);
            }
        });
    }

    /**
     * The activity passed to SYVERIO is read again when the Runnable runs, as in the other
     * UI-thread methods.
     */
    public void releaseResource(final String params) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            XGLog.e(ACTIVITY_NULL_ERROR_MSG);
            return;
        }

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYVERIO.getInstance().releaseResource(getCurrentActivity(), params);
            }
        });
    }

    /**
     * This hook and the reporting hooks after it forward their arguments on the calling thread
     * with no activity check and no callback.
     */
    public void onEnterGame(RoleInfo roleInfo) {
        SYVERIO.getInstance().onEnterGame(roleInfo);
    }

    public void onCreateRole(RoleInfo roleInfo) {
        SYVERIO.getInstance().onCreateRole(roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        SYVERIO.getInstance().onRoleLevelup(roleInfo);
    }

    public void onPayFinish(PayInfo payInfo) {
        // Logs at debug level before forwarding so that calls arriving from the game side can be
        // seen.
        XGLog.d("cocos call onPayFinish.....................");
        SYVERIO.getInstance().onPayFinish(payInfo);
    }

    /**
     * Turns the optional JSON text into a JSONObject before forwarding. For example, null or ""
     * gives a null object, while text such as {"k":1} gives a one-key object. Text that fails to
     * parse is logged and also gives null, so a bad parameter never stops the event from being
     * reported.
     */
    public void onEvent(RoleInfo roleInfo, String eventId, String eventName, int eventCount, String eventParam) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(eventParam)) {
            try {
                jsonObject = new JSONObject(eventParam);
            } catch (JSONException jsonException) {
                XGLog.e("parse json failed", jsonException);
            }
        }

        // Forwarded even when jsonObject is null, so SYVERIO sees the event with no parameters
        // rather than not at all.
        SYVERIO.getInstance().onEvent(roleInfo, eventId, eventName, eventCount, jsonObject);
    }

    public void onNewUserMission(RoleInfo roleInfo) {
        SYVERIO.getInstance().onNewUserMission(roleInfo);
    }

    public void onGameLoadResource() {
        SYVERIO.getInstance().onGameLoadResource();
    }

    public void onGameLoadConfig() {
        SYVERIO.getInstance().onGameLoadConfig();
    }

    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionDifficulty, String missionClass) {
        SYVERIO.getInstance().onMissionBegin(roleInfo, missionId, missionName, missionType, missionDifficulty, missionClass);
    }

    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionDifficulty, String missionClass) {
        SYVERIO.getInstance().onMissionSuccess(roleInfo, missionId, missionName, missionType, missionDifficulty, missionClass);
    }

    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionDifficulty, String missionClass) {
        SYVERIO.getInstance().onMissionFail(roleInfo, missionId, missionName, missionType, missionDifficulty, missionClass);
    }

    public void onPublicFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String funSubCode, String funSubName) {
        SYVERIO.getInstance().onPublicFunCodeUse(roleInfo, funCode, funName, funSubCode, funSubName);
    }

    public void onPrivateFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String funSubCode, String funSubName) {
        SYVERIO.getInstance().onPrivateFunCodeUse(roleInfo, funCode, funName, funSubCode, funSubName);
    }

    /**
     * The int and string arguments reach SYVERIO in the same order as received; this class does
     * not interpret mainPlace or virtualCurrencyType.
     */
    public void onVirtualCurrencyConsume(RoleInfo roleInfo, int virtualCurrencyAmount, String virtualCurrencyName, int mainPlace, String subPlace, int virtualCurrencyType, String source) {
        SYVERIO.getInstance().onVirtualCurrencyConsume(roleInfo, virtualCurrencyAmount, virtualCurrencyName, mainPlace, subPlace, virtualCurrencyType, source);
    }

    public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int virtualCurrencyAmount, String virtualCurrencyName, int payType, String currency) {
        SYVERIO.getInstance().onVirtualCurrencyPurchase(roleInfo, virtualCurrencyAmount, virtualCurrencyName, payType, currency);
    }

    public void onVirtualCurrencyReward(RoleInfo roleInfo, int virtualCurrencyAmount, String virtualCurrencyName, int mainPlace, String subPlace, String reason, String source) {
        SYVERIO.getInstance().onVirtualCurrencyReward(roleInfo, virtualCurrencyAmount, virtualCurrencyName, mainPlace, subPlace, reason, source);
    }

    public void onOpenAnnouncement() {
        SYVERIO.getInstance().onOpenAnnouncement();
    }

    public void onCloseAnnouncement() {
        SYVERIO.getInstance().onCloseAnnouncement();
    }

    /**
     * Packs the six flat strings into a new BindMobileInfo, because SYVERIO takes the object
     * rather than separate values. The outcome is delivered through the callback field, so
     * setCallback must have run for the game to hear back.
     */
    public void sendCaptcha(String mobile, String uid, String serverId, String zoneId, String roleId, String roleName) {
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(uid);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(zoneId);
        bindMobileInfo.setRoleId(roleId);
        bindMobileInfo.setRoleName(roleName);

        SYVERIO.getInstance().sendCaptcha(bindMobileInfo, callback);
    }

    /**
     * Builds the same BindMobileInfo as sendCaptcha but passes the captcha as a separate argument
     * rather than inside the object.
     */
    public void bindMobile(String mobile, String uid, String serverId, String zoneId, String roleId, String roleName, String captcha) {
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(uid);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(zoneId);
        bindMobileInfo.setRoleId(roleId);
        bindMobileInfo.setRoleName(roleName);
        SYVERIO.getInstance().bindMobile(bindMobileInfo, captcha, callback);
    }

    /**
     * This lookup and getBindInfoByUid return nothing directly; their answers arrive through the
     * callback field.
     */
    public void getBindInfoByMobile(String mobile) {
        SYVERIO.getInstance().getBindInfoByMobile(mobile, callback);
    }

    public void getBindInfoByUid(String uid) {
        SYVERIO.getInstance().getBindInfoByUid(uid, callback);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Should run before the UI-thread methods and before setCallback, since initQuestionnaire
     * there receives whatever activity is set at that moment.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    /**
     * Replaces the stored view; nothing else in this class reacts to the change.
     */
    public void setGlSurfaceView(GLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;
    }

    /**
     * Creates one SYVERIOCocos2dxCallBack and registers that same object as the user, pay, message
     * and generic callback and for the questionnaire. Each call replaces the previous object with
     * a fresh one.
     */
    public void setCallback() {
        callback = new SYVERIOCocos2dxCallBack();
        // When SYVERIO.getInstance returns null, none of the registrations happen, but the callback
        // field has already been replaced.
        if (SYVERIO.getInstance() != null) {
            SYVERIO.getInstance().setUserCallBack(callback);
            SYVERIO.getInstance().setPayCallBack(callback);
            SYVERIO.getInstance().setXGMessageCallBack(callback);
            SYVERIO.getInstance().setXgGenericCallBack(callback);
            // The activity handed over is the one set at this moment. If setCallback runs before
            // setCurrentActivity, the questionnaire is initialised with a null activity.
            SYVERIO.getInstance().initQuestionnaire(getCurrentActivity(), callback);
        }
    }
}
