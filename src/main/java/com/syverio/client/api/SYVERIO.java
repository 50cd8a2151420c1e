/*
 * Takes every call the game makes through its engine bridges and holds the state those calls
 * share: the application context, the game activity in front, the login state, the current role,
 * the common report attributes and the game's callbacks. start, run by onApplicationCreate or
 * onCreate, whichever comes first, loads the channels and modules. channelOnCreate then wires each
 * channel to channelUserCallBack, and setWhaleSdkAgreePrivacyAgreement switches on the whale data
 * module, which needs the context start stored. Channel results pass through channelUserCallBack,
 * and logins also through the activation-code gate into gatedUserCallBack, before the game's
 * callback hears them. Game events become JSON lines for XGMonitor, activity-server calls become
 * signed POSTs answered on the main thread, and Facebook calls go to AppEventsLogger.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fenredor.data.client.whalesdk.impl.WhaleSDKKeyEvent;
import com.fenredor.data.client.whalesdk.impl.enviroment.WhaleSDKEnviroment;
import com.syverio.client.api.callback.AccountBindCallBack;
import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.AnnounceCallBack;
import com.syverio.client.api.callback.BindInfoToGameWithBrowserCallback;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.FaceRecogCallback;
import com.syverio.client.api.callback.LiveCallBack;
import com.syverio.client.api.callback.MessageCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ProductInfoCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.callback.QuestionnaireCallBack;
import com.syverio.client.api.callback.RecordRoleInfoCallback;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.SocialCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.XGCoreEntry;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.manager.GamePrivacyManager;
import com.syverio.client.core.report.WhaleSdkUtils;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.service.LoginService;
import com.syverio.client.core.utils.SignUtils;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGFCMPush;
import com.syverio.client.inner.XGShare;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's face: the engine bridges call it, it hands each call to the part that serves it (the
 * channels SDKFactory.load found, SDKFactory's optional modules, the SDK's activity server).
 * A call that only an absent optional module could serve is answered through its callback with
 * XGErrorCode.NOT_SUPPORTED, or logged when it carries none.
 */
public class SYVERIO implements IXGSDK {
    /** userState: not logged in / logged in */
    public static final int USER_STATE_LOGOUT = 0;
    public static final int USER_STATE_LOGIN = 1;

    /**
     * volatile, so the double-checked getInstance never hands another thread an instance that is
     * still being built.
     */
    private static volatile SYVERIO sInstance;
    /**
     * Handler on the main looper: requestActivity posts each server answer through it, so activity
     * callbacks run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion-ordered; report copies every pair after the role fields, so an attribute keyed
     * "uid" replaces the role's uid in each line.
     */
    private final Map<String, String> commonAttributes = new LinkedHashMap<>();
    /**
     * Set once by start from the first context it gets; null until onApplicationCreate or onCreate
     * runs, and the whale module and Facebook logger both read it.
     */
    private Context applicationContext;
    /**
     * The activity last seen in onCreate or onResume, null before onCreate; requestPermissions,
     * openSystemSettings, joinQQGroup, the login hand-off and the share fallback all use it.
     */
    private Activity gameActivity;
    /**
     * Guards start, so the channels and modules load once per process although both
     * onApplicationCreate and onCreate call it.
     */
    private boolean started;
    /** The whale data module runs once the privacy agreement let it start. */
    private boolean whaleStarted;
    /**
     * Becomes USER_STATE_LOGIN only after a login passed the gate in gatedUserCallBack, and
     * USER_STATE_LOGOUT again on each onLogoutFinish, including logout's fallback.
     */
    private int userState = USER_STATE_LOGOUT;
    /**
     * The last role from onCreateRole, onEnterGame or onRoleLevelup; events that take no role
     * report with it, and without role fields while it is null.
     */
    private RoleInfo currentRoleInfo;
    /** An init result that came before the game set its user callback, delivered by setUserCallBack. */
    private Runnable pendingInitResult;

    /**
     * Read by both inner callbacks at the moment each result arrives, so after setUserCallBack
     * every later result goes to the new callback.
     */
    private UserCallBack userCallBack;
    /**
     * The fallback for pay when a call brings no callback of its own.
     */
    private PayCallBack payCallBack;
    private ExitCallBack exitCallBack;
    private XGGenericCallBack xgGenericCallBack;
    /**
     * Only getAccountBindState answers through this.
     */
    private AccountBindCallBack accountBindCallBack;
    /**
     * While this is null, getProductsInfo requests nothing.
     */
    private ProductInfoCallBack productInfoCallBack;
    private FaceRecogCallback faceRecogCallback;
    private RecordRoleInfoCallback recordRoleInfoCallback;
    private BindInfoToGameWithBrowserCallback bindInfoToGameWithBrowserCallback;

    /**
     * The channels' user callback: it keeps the login state and hands each result to the game's.
     */
    private final UserCallBack channelUserCallBack = new UserCallBack() {
        @Override
        public void onInitSuccess(int code, String msg, String channelCode) {
            // deliverInit holds the result when the game has not set its callback yet.
            deliverInit(() -> userCallBack.onInitSuccess(code, msg, channelCode));
        }

        @Override
        public void onInitFail(int code, String msg, String channelCode) {
            deliverInit(() -> userCallBack.onInitFail(code, msg, channelCode));
        }

        /**
         * A channel's login reaches the game through the activation-code gate.
         */
        @Override
        public void onLoginSuccess(int code, String authInfo) {
            // LoginService answers through gatedUserCallBack, whose success path records the
            // login; the activity passed is the last one seen, null before onCreate.
            LoginService.onLoginSuccess(gameActivity, gatedUserCallBack, code, authInfo);
        }

        @Override
        public void onLoginFail(int code, String msg, String channelCode) {
            // Failures and cancels skip the gate and leave userState and the auth info as they
            // were.
            if (userCallBack != null) {
                userCallBack.onLoginFail(code, msg, channelCode);
            }
        }

        @Override
        public void onLoginCancel(int code, String msg) {
            if (userCallBack != null) {
                userCallBack.onLoginCancel(code, msg);
            }
        }

        @Override
        public void onLogoutFinish(int code, String msg) {
            // The auth info is cleared and userState reset before the game hears the logout, so
            // its handler already sees the logged-out state.
            XGInfo.setAuthInfo("");
            userState = USER_STATE_LOGOUT;
            if (userCallBack != null) {
                userCallBack.onLogoutFinish(code, msg);
            }
        }
    };

    /**
     * The answers of the activation-code gate: a login that passed it counts.
     */
    private final UserCallBack gatedUserCallBack = new UserCallBack() {
        @Override
        public void onInitSuccess(int code, String msg, String channelCode) {
            // Every result except login success goes back through channelUserCallBack, so init
            // results are still held for a late game callback and a logout still clears the auth
            // info.
            channelUserCallBack.onInitSuccess(code, msg, channelCode);
        }

        @Override
        public void onInitFail(int code, String msg, String channelCode) {
            channelUserCallBack.onInitFail(code, msg, channelCode);
        }

        @Override
        public void onLoginSuccess(int code, String authInfo) {
            // Auth info and state are set before the whale report and the game's callback, so the
            // game's handler already reads getUserState() as USER_STATE_LOGIN.
            XGInfo.setAuthInfo(authInfo);
            userState = USER_STATE_LOGIN;
            // A login that came before the privacy agreement started the whale module is not
            // reported to it.
            if (whaleStarted) {
                WhaleSDKKeyEvent.getInstance().reportAccountLogin(applicationContext);
            }
            if (userCallBack != null) {
                userCallBack.onLoginSuccess(code, authInfo);
            }
        }

        @Override
        public void onLoginFail(int code, String msg, String channelCode) {
            channelUserCallBack.onLoginFail(code, msg, channelCode);
        }

        @Override
        public void onLoginCancel(int code, String msg) {
            channelUserCallBack.onLoginCancel(code, msg);
        }

        @Override
        public void onLogoutFinish(int code, String msg) {
            channelUserCallBack.onLogoutFinish(code, msg);
        }
    };

    public static SYVERIO getInstance() {
        // The lock is taken only while no instance exists, and the second check inside it keeps
        // two racing threads from building two instances.
        if (sInstance == null) {
            synchronized (SYVERIO.class) {
                if (sInstance == null) {
                    sInstance = new SYVERIO();
                }
            }
        }
        return sInstance;
    }

    /**
     * Once per process: reads the config and loads the channels and modules.
     */
    private synchronized void start(Context context) {
        // Second and later calls return at once, so the first context is the one kept.
        if (started) {
            return;
        }
        started = true;
        // The application context, so keeping it does not hold on to the activity that may have
        // been passed.
        applicationContext = context.getApplicationContext();
        SDKFactory.load(applicationContext);
    }

    private XGChannel findChannel(boolean login) {
        // Channels are tried in SDKFactory.getSDKs() order; the first whose id XGChannelUtil
        // counts as a login channel (login true) or a pay channel (login false) is returned, null
        // when none is.
        for (XGChannel channel : SDKFactory.getSDKs()) {
            String id = channel.getChannelId();
            if (login ? XGChannelUtil.isLoginChannel(id) : XGChannelUtil.isPayChannel(id)) {
                return channel;
            }
        }
        return null;
    }

    private void deliverInit(Runnable result) {
        // Runs the result now when the game callback exists; otherwise keeps it for
        // setUserCallBack, and a second early result replaces the first, so only the last one
        // reaches the game.
        if (userCallBack != null) {
            result.run();
        } else {
            pendingInitResult = result;
        }
    }

    private static String absent(String what) {
        // E.g. absent("the pay channel") gives "the pay channel is not in this package", the
        // message of the NOT_SUPPORTED answers in this class.
        return what + " is not in this package";
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onApplicationAttachBaseContext(Context context) {
        XGLog.i("SYVERIO onApplicationAttachBaseContext");
    }

    @Override
    public void onApplicationCreate(Context context) {
        start(context);
    }

    @Override
    public void onTerminate() {
        XGLog.i("SYVERIO onTerminate");
    }

    /**
     * The game activity's onCreate: the privacy gate, which then runs device id, reporting and the
     * channels' onCreate.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Stored first, so everything run during start-up, the login hand-off included, finds the
        // activity.
        gameActivity = activity;
        // Returns at once when onApplicationCreate already ran start; otherwise the channels load
        // now, from the activity's application context.
        start(activity);
        // the reporting system, ready for the privacy manager's first events
        XGMonitor.getInstance().init(activity);
        GamePrivacyManager.getInstance().init(activity, savedInstanceState);
    }

    /**
     * Hands the user callback to every channel and runs their onCreate. Without the login channel
     * the game hears onInitFail.
     */
    public void channelOnCreate(Activity activity, Bundle savedInstanceState) {
        for (XGChannel channel : SDKFactory.getSDKs()) {
            // Set before the channel's onCreate, so a channel that reports its init from onCreate
            // already has a callback to report to.
            channel.setUserCallBack(channelUserCallBack);
            channel.onCreate(activity);
        }
        // Checked after every channel ran onCreate; the failure goes through deliverInit, so a
        // game that sets its callback later still hears it.
        if (findChannel(true) == null) {
            channelUserCallBack.onInitFail(XGErrorCode.NOT_SUPPORTED, absent("the login channel"), "");
        }
    }

    /**
     * The monitor started at onCreate, before the privacy manager's first events.
     */
    public void initXGOtherService(Activity activity) {
        XGLog.i("SYVERIO initXGOtherService");
    }

    /**
     * Starts the whale data module, once a process, and counts the device's start.
     */
    public synchronized void setWhaleSdkAgreePrivacyAgreement() {
        XGLog.i("SYVERIO setWhaleSdkAgreePrivacyAgreement");
        // Once per process: a repeated agreement does nothing, and since the method is
        // synchronized two concurrent calls cannot both start the module.
        if (!whaleStarted) {
            // Environment first, then key events; both get applicationContext, so start must have
            // run before the agreement.
            WhaleSDKEnviroment.init(applicationContext);
            WhaleSDKKeyEvent.getInstance().init(applicationContext);
            // Set before reportDeviceConnect and sendHeldEvents, so the module already counts as
            // started while they run.
            whaleStarted = true;
            WhaleSDKKeyEvent.getInstance().reportDeviceConnect(applicationContext);
            // Events WhaleSdkUtils held back until the module started are sent after the
            // device-start event.
            WhaleSdkUtils.sendHeldEvents();
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Refreshed on every resume, so calls that need an activity use the one now in front.
        gameActivity = activity;
        // Resume and pause reach the whale module only after it started; those from before are
        // dropped, not kept.
        if (whaleStarted) {
            WhaleSDKKeyEvent.getInstance().reportResume(activity);
        }
        for (XGChannel channel : SDKFactory.getSDKs()) {
            channel.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (whaleStarted) {
            WhaleSDKKeyEvent.getInstance().reportPause(activity);
        }
        for (XGChannel channel : SDKFactory.getSDKs()) {
            channel.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the channels hear it; gameActivity keeps the destroyed activity until the next
        // onCreate or onResume.
        for (XGChannel channel : SDKFactory.getSDKs()) {
            channel.onDestroy(activity);
        }
    }

    /**
     * Answers requestPermissions: the generic callback gets REQUEST_PERMISSION and a JSON object
     * of each permission and whether it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored, and so is every result while no generic
        // callback is set.
        if (requestCode != REQUEST_PERMISSION_CODE || xgGenericCallBack == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            // Stops at the shorter array. E.g. permissions [CAMERA, RECORD_AUDIO] with grants [0,
            // -1] give {"android.permission.CAMERA":true,"android.permission.RECORD_AUDIO":false};
            // a denial is still sent with SUCCESS.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        } catch (JSONException e) {
            // A JSONException leaves the pairs put before it, and that partial object is still
            // sent.
            XGLog.e("permission result toJson failed", e);
        }
        xgGenericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, REQUEST_PERMISSION, result.toString());
    }

    @Override
    public void requestPermissions(String[] permissions) {
        // Before onCreate there is no activity to ask from, so the request is dropped and no
        // result ever comes back.
        if (gameActivity == null) {
            XGLog.e("requestPermissions: no game activity");
            return;
        }
        // The fixed REQUEST_PERMISSION_CODE is what lets onRequestPermissionsResult pick out the
        // answer to this request.
        gameActivity.requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    // ------------------------------------------------------------------ account and channel

    @Override
    public void login(Activity activity, String extraInfo) {
        // Without a login channel the game hears onLoginFail with NOT_SUPPORTED, and userState
        // stays as it was.
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.login(activity, extraInfo);
        } else {
            channelUserCallBack.onLoginFail(XGErrorCode.NOT_SUPPORTED, absent("the login channel"), "");
        }
    }

    @Override
    public void logout(Activity activity, String extraInfo) {
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.logout(activity, extraInfo);
        } else {
            // Without a login channel the logout finishes at once as a success, which still clears
            // the auth info and resets userState.
            channelUserCallBack.onLogoutFinish(XGErrorCode.SUCCESS, "Succes.");
        }
    }

    @Override
    public void switchAccount(Activity activity, String extraInfo) {
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.switchAccount(activity, extraInfo);
        } else {
            channelUserCallBack.onLoginFail(XGErrorCode.NOT_SUPPORTED, absent("the login channel"), "");
        }
    }

    @Override
    public void openUserCenter(Activity activity, String extraInfo) {
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.openUserCenter(activity, extraInfo);
        } else {
            XGLog.w("openUserCenter: " + absent("the login channel"));
        }
    }

    @Override
    public void bindAccount(Activity activity, String extraInfo) {
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.bindAccount(activity, extraInfo);
        } else {
            XGLog.w("bindAccount: " + absent("the login channel"));
        }
    }

    @Override
    public void exit(Activity activity, ExitCallBack exitCallBack, String extraInfo) {
        // Stored before the hand-off, so getExitCallBack returns this call's callback to anything
        // that runs during the exit.
        this.exitCallBack = exitCallBack;
        XGChannel channel = findChannel(true);
        if (channel != null) {
            channel.exit(activity, exitCallBack, extraInfo);
        } else {
            // The game learns that no channel handles exit for it.
            exitCallBack.onNoChannelExiter();
        }
    }

    @Override
    public void releaseResource(Activity activity, String extraInfo) {
        // Every channel is asked, not only the login channel.
        for (XGChannel channel : SDKFactory.getSDKs()) {
            channel.releaseResource(activity, extraInfo);
        }
    }

    @Override
    public void getAccountBindState() {
        // No channel is asked: the answer is always NOT_SUPPORTED, and nothing at all happens
        // while no callback is set.
        if (accountBindCallBack != null) {
            accountBindCallBack.onAccountBindState(XGErrorCode.NOT_SUPPORTED, absent("account binding state"), "");
        }
    }

    /**
     * The pay module when loaded, else the pay channel.
     */
    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
        // The call's own callback wins, else the one from setPayCallBack; the wrapper calls it
        // directly, so one of the two must be set.
        PayCallBack gameCallBack = payCallBack != null ? payCallBack : this.payCallBack;
        // a paid order is also a key event of the whale data module
        PayCallBack callBack = new PayCallBack() {
            @Override
            public void onPaySuccess(PayInfo info, PayResult result) {
                // Only a success counts as a whale purchase, with info.getPayAmount(), and only
                // after the module started; the game hears the success after the report.
                if (whaleStarted) {
                    WhaleSDKKeyEvent.getInstance().reportPurchase(applicationContext, info.getPayAmount());
                }
                gameCallBack.onPaySuccess(info, result);
            }

            @Override
            public void onPayFail(PayInfo info, PayResult result) {
                gameCallBack.onPayFail(info, result);
            }

            @Override
            public void onPayCancel(PayInfo info, PayResult result) {
                gameCallBack.onPayCancel(info, result);
            }

            @Override
            public void onPayProgress(PayInfo info, PayResult result) {
                gameCallBack.onPayProgress(info, result);
            }

            @Override
            public void onPayOthers(PayInfo info, PayResult result) {
                gameCallBack.onPayOthers(info, result);
            }
        };
        // The pay module comes first and the first pay channel second, so when both exist the
        // module takes the order.
        XGChannel channel = findChannel(false);
        if (SDKFactory.getXGPay() != null) {
            SDKFactory.getXGPay().pay(activity, payInfo, callBack);
        } else if (channel != null) {
            channel.pay(activity, payInfo, callBack);
        } else {
            // The failure goes through the wrapper, so the game's callback gets it along with the
            // order's gameTradeNo.
            callBack.onPayFail(payInfo, new PayResult(XGErrorCode.NOT_SUPPORTED, absent("the pay channel"), payInfo.getGameTradeNo()));
        }
    }

    @Override
    public void getProductsInfo(List<String> skuIdList) {
        XGChannel channel = findChannel(false);
        // Without a product callback nothing is requested, since the answer would have nowhere to
        // go.
        if (productInfoCallBack == null) {
            XGLog.w("getProductsInfo: no ProductInfoCallBack set");
        } else if (channel != null) {
            channel.getProductsInfo(skuIdList, productInfoCallBack);
        } else {
            productInfoCallBack.onProductsInfo(XGErrorCode.NOT_SUPPORTED, absent("the pay channel"), "");
        }
    }

    /**
     * Calls the public method methodName(String info, XGGenericCallBack, String customInfo) of the
     * first channel that has it, with param's text as info and renderType as customInfo.
     *
     * @return the method's result, "" when it returns nothing or no channel has it
     */
    @Override
    public Object callXGMethod(String methodName, Object param, XGGenericCallBack callBack, String renderType) {
        // Answers go to the call's callback, else the stored generic callback; when both are null
        // a failure is only logged or goes unanswered.
        XGGenericCallBack answer = callBack != null ? callBack : xgGenericCallBack;
        // A copy of the channel list with XGCoreEntry added last, so a channel's method wins over
        // a core method of the same name.
        List<Object> targets = new ArrayList<Object>(SDKFactory.getSDKs());
        targets.add(XGCoreEntry.getInstance());
        for (Object channel : targets) {
            Method method;
            try {
                // getMethod finds public methods only, inherited ones included, and only with
                // exactly (String, XGGenericCallBack, String) parameters; a target without one is
                // skipped.
                method = channel.getClass().getMethod(methodName, String.class, XGGenericCallBack.class, String.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                // param goes as its toString text, e.g. a JSONObject as its JSON text, and null
                // stays null; only the first target that has the method is called.
                Object result = method.invoke(channel, param == null ? null : param.toString(), answer, renderType);
                return result != null ? result : "";
            } catch (Exception e) {
                XGLog.e("callXGMethod " + methodName + " failed", e);
                if (answer != null) {
                    // Sends the failure's cause as text, which reads "null" when the failure has
                    // no cause; the call still returns "".
                    answer.onXGGenericCallBack(XGErrorCode.FAIL, renderType, String.valueOf(e.getCause()));
                }
                return "";
            }
        }
        if (answer != null) {
            answer.onXGGenericCallBack(XGErrorCode.NOT_SUPPORTED, renderType, absent(methodName));
        }
        return "";
    }

    @Override
    public boolean isMethodSupport(String methodName) {
        // Asks only the channels, through their own isMethodSupported, where callXGMethod looks
        // methods up by reflection and also tries XGCoreEntry.
        for (XGChannel channel : SDKFactory.getSDKs()) {
            if (channel.isMethodSupported(methodName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getUserState() {
        return userState;
    }

    @Override
    public String getDeviceId() {
        return XGInfo.getXGDeviceId();
    }

    @Override
    public String getChannelId() {
        return XGInfo.getChannelId();
    }

    @Override
    public boolean hasPackedChannel() {
        // True only with two or more channel ids; a package with a single channel id gives false.
        return XGChannelUtil.getChannelIds().size() > 1;
    }

    @Override
    public void switchLanguage(String language) {
        // Only stored in XGInfo; nothing is reloaded here.
        XGInfo.setChannelLanguage(language);
    }

    @Override
    public boolean joinQQGroup(String qqGroupKey) {
        // Uses the last game activity, which is null before onCreate.
        return XGCoreEntry.getInstance().joinQQGroup(gameActivity, qqGroupKey);
    }

    @Override
    public void setConfigProperties(String configName) {
        XGLog.i("setConfigProperties " + configName + ": the config is the shipped one");
    }

    @Override
    public void setPingServer(String pingServer) {
        XGLog.i("setPingServer: " + absent("ping"));
    }

    @Override
    public void writeReview(String fileName) {
        XGLog.i("writeReview: " + absent("the review module"));
    }

    @Override
    public void openSystemSettings(String label) {
        if (gameActivity == null) {
            XGLog.e("openSystemSettings: no game activity");
            return;
        }
        // Opens this app's own details page in the system settings.
        gameActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", gameActivity.getPackageName(), null)));
    }

    @Override
    public void scanQRCode(String method) {
        XGLog.w("scanQRCode: " + absent("com.syverio.android.scan.activity.ScanRequestActivity"));
    }

    @Override
    public void scanQrCodeSuccess(String urlString) {
        if (xgGenericCallBack != null) {
            // Success and failure both answer as type "scanQRCode"; a failure joins code and
            // message, e.g. "-1" and "cancelled" give "-1 cancelled".
            xgGenericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, "scanQRCode", urlString);
        }
    }

    @Override
    public void scanQrCodeFail(String resultCode, String msg) {
        if (xgGenericCallBack != null) {
            xgGenericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, "scanQRCode", resultCode + " " + msg);
        }
    }

    /**
     * Opens the SDK's web page at url (the fourth value in every bridge).
     */
    public void openWebActivity(Activity activity, String param1, String param2, String param3, String url, String param5) {
        XGCommonWebActivity.startActivity(activity, url);
    }

    // ------------------------------------------------------------------ data reporting

    /**
     * The report path: one JSON line per event, with the role and the common attributes.
     */
    private void report(String event, RoleInfo roleInfo, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Put order matters: event, role fields, common attributes, then the call's pairs, and
            // a later put of a key replaces an earlier one, e.g. a common attribute "roleId"
            // replaces the role's.
            json.put("event", event);
            // With no role the line has no uid, zoneId, serverId or roleId.
            if (roleInfo != null) {
                json.put("uid", roleInfo.getUid()).put("zoneId", roleInfo.getZoneId())
                        .put("serverId", roleInfo.getServerId()).put("roleId", roleInfo.getRoleId());
            }
            for (Map.Entry<String, String> attribute : commonAttributes.entrySet()) {
                json.put(attribute.getKey(), attribute.getValue());
            }
            // i + 1 < length drops an odd trailing key, and a null value leaves its key out, since
            // JSONObject.put removes a key on null.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On failure the pairs put so far are still sent.
            XGLog.e("report " + event + " toJson failed", e);
        }
        XGLog.i("report " + json);
        // Every event goes to XGMonitor as its name, "0" and the JSON text.
        XGMonitor.getInstance().xgTrace(event, "0", json.toString());
    }

    @Override
    public void addCommonAttribute(String key, String value) {
        // The same key replaces its value but keeps its place; nothing removes an attribute, so it
        // stays in every later report of the process.
        commonAttributes.put(key, value);
    }

    @Override
    public void onCreateRole(RoleInfo roleInfo) {
        // The role is saved before reporting, so later events that take no role carry it.
        currentRoleInfo = roleInfo;
        if (whaleStarted) {
            WhaleSDKKeyEvent.getInstance().reportRoleRegister(applicationContext);
        }
        report("createRole", roleInfo);
    }

    /**
     * Also tells every channel.
     */
    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        currentRoleInfo = roleInfo;
        if (whaleStarted) {
            WhaleSDKKeyEvent.getInstance().reportRoleLogin(applicationContext);
        }
        // The line is reported before the channels hear of the role.
        report("enterGame", roleInfo);
        for (XGChannel channel : SDKFactory.getSDKs()) {
            channel.onEnterGame(roleInfo);
        }
    }

    @Override
    public void onRoleLevelup(RoleInfo roleInfo) {
        currentRoleInfo = roleInfo;
        report("roleLevelup", roleInfo);
    }

    @Override
    public void onEvent(RoleInfo roleInfo, String eventId, String eventLabel, int eventCount, JSONObject eventData) {
        // eventId becomes the event name; e.g. ("levelClear", label "boss", count 3) gives
        // {"event":"levelClear",...,"label":"boss","count":3,"data":{...}}, with eventData nested
        // as an object.
        report(eventId, roleInfo, "label", eventLabel, "count", eventCount, "data", eventData);
    }

    @Override
    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        // The three mission events differ only in their event name.
        report("missionBegin", roleInfo, "missionId", missionId, "missionName", missionName, "missionType", missionType, "missionStep", missionStep, "customParams", customParams);
    }

    @Override
    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        report("missionSuccess", roleInfo, "missionId", missionId, "missionName", missionName, "missionType", missionType, "missionStep", missionStep, "customParams", customParams);
    }

    @Override
    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, int missionType, int missionStep, String customParams) {
        report("missionFail", roleInfo, "missionId", missionId, "missionName", missionName, "missionType", missionType, "missionStep", missionStep, "customParams", customParams);
    }

    @Override
    public void onNewUserMission(RoleInfo roleInfo) {
        report("newUserMission", roleInfo);
    }

    @Override
    public void onGameLoadConfig() {
        report("gameLoadConfig", currentRoleInfo);
    }

    @Override
    public void onGameLoadResource() {
        report("gameLoadResource", currentRoleInfo);
    }

    @Override
    public void onPayFinish(PayInfo payInfo) {
        // Uses currentRoleInfo rather than a role from the call; payInfo itself must not be null.
        report("payFinish", currentRoleInfo, "gameTradeNo", payInfo.getGameTradeNo(), "productId", payInfo.getProductId(), "payAmount", payInfo.getPayAmount());
    }

    @Override
    public void onPublicFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue) {
        report("publicFunCodeUse", roleInfo, "funCode", funCode, "funName", funName, "customParams", customParams, "funValue", funValue);
    }

    @Override
    public void onPrivateFunCodeUse(RoleInfo roleInfo, String funCode, String funName, String customParams, String funValue) {
        report("privateFunCodeUse", roleInfo, "funCode", funCode, "funName", funName, "customParams", customParams, "funValue", funValue);
    }

    @Override
    public void onVirtualCurrencyConsume(RoleInfo roleInfo, int amount, String currencyName, int consumeAmount, String operateAction, int totalAmount, String customParams) {
        report("virtualCurrencyConsume", roleInfo, "amount", amount, "currencyName", currencyName, "consumeAmount", consumeAmount, "operateAction", operateAction, "totalAmount", totalAmount, "customParams", customParams);
    }

    @Override
    public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String currencyName, int purchaseAmount, String operateAction) {
        report("virtualCurrencyPurchase", roleInfo, "amount", amount, "currencyName", currencyName, "purchaseAmount", purchaseAmount, "operateAction", operateAction);
    }

    @Override
    public void onVirtualCurrencyReward(RoleInfo roleInfo, int amount, String currencyName, int rewardAmount, String operateAction, String rewardType, String rewardId) {
        report("virtualCurrencyReward", roleInfo, "amount", amount, "currencyName", currencyName, "rewardAmount", rewardAmount, "operateAction", operateAction, "rewardType", rewardType, "rewardId", rewardId);
    }

    @Override
    public void onSelectProduct(String skuId) {
        // skuId is reported under the key productId.
        report("selectProduct", currentRoleInfo, "productId", skuId);
    }

    @Override
    public void onLogoutGame(String customParams) {
        report("logoutGame", currentRoleInfo, "customParams", customParams);
    }

    @Override
    public void onGameCreateOrderResult(String productId, String state, String gameTradeNo, String code, String msg) {
        report("gameCreateOrderResult", currentRoleInfo, "productId", productId, "state", state, "gameTradeNo", gameTradeNo, "code", code, "msg", msg);
    }

    @Override
    public void onOpenAnnouncement() {
        report("openAnnouncement", currentRoleInfo);
    }

    @Override
    public void onCloseAnnouncement() {
        report("closeAnnouncement", currentRoleInfo);
    }

    // ------------------------------------------------------------------ Facebook app events

    private AppEventsLogger facebookLogger() {
        // Null when start has not run or the Facebook SDK is not initialized; each caller then
        // drops its event.
        if (applicationContext == null || !FacebookSdk.isInitialized()) {
            XGLog.w("Facebook SDK is not initialized: app event dropped");
            return null;
        }
        // A new logger on each call; none is kept.
        return AppEventsLogger.newLogger(applicationContext);
    }

    @Override
    public void fbLogEvent(String eventName, String jsonParams) {
        AppEventsLogger logger = facebookLogger();
        if (logger == null) {
            return;
        }
        Bundle bundle = new Bundle();
        try {
            // Each value goes in as a string through optString, so 5 becomes "5" and a nested
            // object its JSON text; params that do not parse leave the bundle empty, and the event
            // is still logged.
            JSONObject json = new JSONObject(jsonParams);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        } catch (Exception e) {
            XGLog.w("fbLogEvent params are not JSON: " + jsonParams);
        }
        logger.logEvent(eventName, bundle);
    }

    @Override
    public void fbLogPurchase(double price, String currency) {
        AppEventsLogger logger = facebookLogger();
        if (logger != null) {
            // BigDecimal.valueOf keeps the decimal text, so 0.99 stays 0.99; currency must be an
            // ISO 4217 code such as "USD", or Currency.getInstance throws.
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
        }
    }

    @Override
    public void fbLoggerLevel(int levelId, String levelName) {
        AppEventsLogger logger = facebookLogger();
        if (logger != null) {
            Bundle bundle = new Bundle();
            // The level id is sent as text, e.g. 12 becomes "12", with levelName as the
            // description.
            bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(levelId));
            bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, levelName);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
        }
    }

    @Override
    public void fbLoggerTutorial(String step) {
        AppEventsLogger logger = facebookLogger();
        if (logger != null) {
            Bundle bundle = new Bundle();
            // The tutorial step goes in as the content id.
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, step);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
        }
    }

    // ------------------------------------------------------------------ activity server

    /**
     * POSTs the signed form of params to XgActivityUrl + path + "/{channel}/{appId}" and hands the
     * answer ({"code":0,"msg":...,"data":...}, code 0 is success) to result on the main thread.
     */
    private void requestActivity(String path, List<NameValuePair> params, ActivityResult result) {
        // Adds to the caller's own list, so params afterwards also hold deviceId and ts, and both
        // are signed with the rest.
        XGHelpUtils.addParam(params, "deviceId", XGInfo.getXGDeviceId());
        XGHelpUtils.addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        String url = XGInfo.getXgActivityUrl() + path + "/" + XGInfo.getChannelId() + "/" + XGInfo.getXGAppId();
        HttpUtils.executeHttpPost(url, SignUtils.generateSignRequestContent(params), true, (code, data) -> {
            ResponseInfo responseInfo;
            try {
                // A non-200 status becomes the same failure as bad JSON, e.g. a 500 gives msg
                // "network error: http 500 " followed by the body.
                if (code != 200) {
                    throw new JSONException("http " + code + " " + data);
                }
                JSONObject json = new JSONObject(data);
                // A body without code counts as FAIL; msg and data fall back to "" through
                // optString.
                responseInfo = new ResponseInfo(json.optInt("code", XGErrorCode.FAIL), json.optString("msg"), json.optString("data"));
            } catch (JSONException e) {
                responseInfo = new ResponseInfo(XGErrorCode.FAIL, "network error: " + e.getMessage(), "");
            }
            ResponseInfo answer = responseInfo;
            // Posted to the main thread whichever thread HttpUtils answers on, so every activity
            // and query callback runs there.
            mainHandler.post(() -> result.onResult(answer));
        });
    }

    /**
     * One method shape for each ActivityCallBack and QueryMobileInfoCallBack answer, so
     * requestActivity can take them as method references.
     */
    private interface ActivityResult {
        void onResult(ResponseInfo responseInfo);
    }

    /**
     * Shared by sendCaptcha and bindMobile, which adds the captcha after it, so both send the same
     * mobile and role fields.
     */
    private static List<NameValuePair> bindMobileParams(BindMobileInfo info) {
        List<NameValuePair> params = new ArrayList<>();
        XGHelpUtils.addParam(params, "mobile", info.getMobile());
        XGHelpUtils.addParam(params, "uid", info.getUid());
        XGHelpUtils.addParam(params, "serverId", info.getServerId());
        XGHelpUtils.addParam(params, "zoneId", info.getZoneId());
        XGHelpUtils.addParam(params, "roleId", info.getRoleId());
        XGHelpUtils.addParam(params, "roleName", info.getRoleName());
        return params;
    }

    @Override
    public void sendCaptcha(BindMobileInfo bindMobileInfo, ActivityCallBack callBack) {
        requestActivity("/mobile/captcha/send", bindMobileParams(bindMobileInfo), callBack::onSendCaptchaFinish);
    }

    @Override
    public void bindMobile(BindMobileInfo bindMobileInfo, String captcha, ActivityCallBack callBack) {
        List<NameValuePair> params = bindMobileParams(bindMobileInfo);
        XGHelpUtils.addParam(params, "captcha", captcha);
        requestActivity("/mobile/bind", params, callBack::onBindMobileFinish);
    }

    @Override
    public void exchangeGiftCode(String uid, String roleId, String serverId, String zoneId, String giftCode, ActivityCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        XGHelpUtils.addParam(params, "uid", uid);
        XGHelpUtils.addParam(params, "roleId", roleId);
        XGHelpUtils.addParam(params, "serverId", serverId);
        XGHelpUtils.addParam(params, "zoneId", zoneId);
        XGHelpUtils.addParam(params, "giftCode", giftCode);
        requestActivity("/giftCode/exchange", params, callBack::onExchangeGiftCodeFinish);
    }

    /**
     * jsonParams holds "uid" or "mobile".
     */
    @Override
    public void getBindInfo(String jsonParams, QueryMobileInfoCallBack callBack) {
        // Both keys are sent, an absent one as "" from optString; params that are not JSON send
        // only deviceId and ts.
        List<NameValuePair> params = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonParams);
            XGHelpUtils.addParam(params, "uid", json.optString("uid"));
            XGHelpUtils.addParam(params, "mobile", json.optString("mobile"));
        } catch (JSONException e) {
            XGLog.w("getBindInfo params are not JSON: " + jsonParams);
        }
        requestActivity("/mobile/bindInfo", params, callBack::onGetBindInfo);
    }

    @Override
    public void getBindInfoByMobile(String mobile, QueryMobileInfoCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        XGHelpUtils.addParam(params, "mobile", mobile);
        // Same path as getBindInfo; only the callback method that gets the answer differs.
        requestActivity("/mobile/bindInfo", params, callBack::onGetBindInfoByMobile);
    }

    @Override
    public void getBindInfoByUid(String uid, QueryMobileInfoCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        XGHelpUtils.addParam(params, "uid", uid);
        requestActivity("/mobile/bindInfo", params, callBack::onGetBindInfoByUid);
    }

    // ------------------------------------------------------------------ optional modules

    /**
     * The share module when loaded, else the first channel that shares.
     */
    private void share(Activity activity, ShareInfo shareInfo, ShareCallBack callBack, int kind) {
        // The module comes first, and kind picks its call: 0 openXgShare, 1 xgShare, 2
        // xgShareViaChannel.
        XGShare module = SDKFactory.getXGShare();
        if (module != null) {
            if (kind == 0) {
                module.openXgShare(activity, shareInfo, callBack);
            } else if (kind == 1) {
                module.xgShare(shareInfo, callBack);
            } else {
                module.xgShareViaChannel(activity, shareInfo, callBack);
            }
            return;
        }
        for (XGChannel channel : SDKFactory.getSDKs()) {
            // Channels get no kind; a null activity, as xgShare passes, becomes the game activity,
            // and the first channel that returns true ends the search.
            if (channel.share(activity != null ? activity : gameActivity, shareInfo, callBack)) {
                return;
            }
        }
        // Reached only when neither the module nor any channel took the share.
        callBack.onShareFail(absent("com.syverio.xgshare.client.XGShareFactory"));
    }

    @Override
    public void openXgShare(Activity activity, ShareInfo shareInfo, ShareCallBack callBack) {
        share(activity, shareInfo, callBack, 0);
    }

    @Override
    public void xgShare(ShareInfo shareInfo, ShareCallBack callBack) {
        share(null, shareInfo, callBack, 1);
    }

    @Override
    public void xgShareViaChannel(Activity activity, ShareInfo shareInfo, ShareCallBack callBack) {
        share(activity, shareInfo, callBack, 2);
    }

    @Override
    public void initQuestionnaire(Activity activity, QuestionnaireCallBack callBack) {
        // Each questionnaire call asks SDKFactory afresh; without the module nothing opens and the
        // callback passed to init is never called.
        if (SDKFactory.getXGQuestionnaire() != null) {
            SDKFactory.getXGQuestionnaire().initQuestionnaire(activity, callBack);
        } else {
            XGLog.i("initQuestionnaire: " + absent("com.syverio.xgquestionnaire.XGQuestionnaireFactory"));
        }
    }

    @Override
    public void openXgQuestionnaire(Activity activity, int widthPercent, int heightPercent, String customParams) {
        if (SDKFactory.getXGQuestionnaire() != null) {
            SDKFactory.getXGQuestionnaire().openXgQuestionnaire(activity, widthPercent, heightPercent, customParams);
        } else {
            XGLog.w("openXgQuestionnaire: " + absent("com.syverio.xgquestionnaire.XGQuestionnaireFactory"));
        }
    }

    @Override
    public void refreshQuestionnaire(RoleInfo roleInfo, String missionId, String missionName, String customParams) {
        if (SDKFactory.getXGQuestionnaire() != null) {
            SDKFactory.getXGQuestionnaire().refreshQuestionnaire(roleInfo, missionId, missionName, customParams);
        } else {
            XGLog.w("refreshQuestionnaire: " + absent("com.syverio.xgquestionnaire.XGQuestionnaireFactory"));
        }
    }

    @Override
    public void refreshQuestionnaireByQuestInfo(RoleInfo roleInfo, QuestInfo questInfo) {
        if (SDKFactory.getXGQuestionnaire() != null) {
            SDKFactory.getXGQuestionnaire().refreshQuestionnaireByQuestInfo(roleInfo, questInfo);
        } else {
            XGLog.w("refreshQuestionnaireByQuestInfo: " + absent("com.syverio.xgquestionnaire.XGQuestionnaireFactory"));
        }
    }

    @Override
    public void xgFeedBack(Activity activity, String param1, String param2, String param3) {
        if (SDKFactory.getXGFeedback() != null) {
            SDKFactory.getXGFeedback().xgFeedBack(activity, param1, param2, param3);
        } else {
            XGLog.w("xgFeedBack: " + absent("com.velberia.xg.tako.XGFeedBackFactory"));
        }
    }

    @Override
    public void initXgLiveRtmpUrl(Activity activity, String url, int stateType, LiveCallBack callBack) {
        if (SDKFactory.getXGLive() != null) {
            SDKFactory.getXGLive().initXgLiveRtmpUrl(activity, url, stateType, callBack);
        } else {
            // Only the live init answers through its callback; start and stop without the module
            // only log.
            callBack.onLiveCallBack(XGErrorCode.NOT_SUPPORTED, absent("com.xsj.client.xglive.XgLiveSdk"), "");
        }
    }

    @Override
    public void xgLiveStart() {
        if (SDKFactory.getXGLive() != null) {
            SDKFactory.getXGLive().xgLiveStart();
        } else {
            XGLog.w("xgLiveStart: " + absent("com.xsj.client.xglive.XgLiveSdk"));
        }
    }

    @Override
    public void xgLiveStop() {
        if (SDKFactory.getXGLive() != null) {
            SDKFactory.getXGLive().xgLiveStop();
        } else {
            XGLog.w("xgLiveStop: " + absent("com.xsj.client.xglive.XgLiveSdk"));
        }
    }

    /**
     * The push module, or null after logging that it is absent.
     */
    private XGFCMPush push(String call) {
        // Every push call goes through here, so each call made without the module logs its own
        // name.
        XGFCMPush push = SDKFactory.getXGFCMPush();
        if (push == null) {
            XGLog.w(call + ": " + absent("com.syverio.officialpush.FcmPush"));
        }
        return push;
    }

    @Override
    public void setXGMessageCallBack(MessageCallBack messageCallBack) {
        XGFCMPush push = push("setXGMessageCallBack");
        if (push != null) {
            push.setXGMessageCallBack(messageCallBack);
        }
    }

    @Override
    public void addLocalNotification(int year, int month, int date, int hourOfDay, int minute, int second, int repeatNum, int repeatInterval, int repeatUnit) {
        XGFCMPush push = push("addLocalNotification");
        if (push != null) {
            push.addLocalNotification(year, month, date, hourOfDay, minute, second, repeatNum, repeatInterval, repeatUnit);
        }
    }

    @Override
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        XGFCMPush push = push("setNoDisturbMode");
        if (push != null) {
            push.setNoDisturbMode(startHour, startMinute, endHour, endMinute);
        }
    }

    @Override
    public void setNotificaitonOnForeground(String show) {
        XGFCMPush push = push("setNotificaitonOnForeground");
        if (push != null) {
            push.setNotificaitonOnForeground(show);
        }
    }

    @Override
    public void setPushCheck(String useCheck) {
        XGFCMPush push = push("setPushCheck");
        if (push != null) {
            push.setPushCheck(useCheck);
        }
    }

    @Override
    public void setResourcePackageName(String packageName) {
        XGFCMPush push = push("setResourcePackageName");
        if (push != null) {
            push.setResourcePackageName(packageName);
        }
    }

    /**
     * The push token, "" without the push module.
     */
    @Override
    public String getToken() {
        XGFCMPush push = push("getToken");
        return push != null ? push.getToken() : "";
    }

    @Override
    public void openAnnounce(Activity activity, AnnounceCallBack callBack, String customParams) {
        // Always NOT_SUPPORTED, straight through the callback passed in.
        callBack.onAnnounceCallBack(XGErrorCode.NOT_SUPPORTED, absent("the announcement module"), "");
    }

    @Override
    public void invite(InviteInfo inviteInfo, SocialCallBack callBack) {
        // Each social call answers NOT_SUPPORTED with its own name as the third value, e.g.
        // "invite".
        callBack.onSocialCallBack(XGErrorCode.NOT_SUPPORTED, absent("the social module"), "invite");
    }

    @Override
    public void requestChallenge(RequestChallengeInfo requestChallengeInfo, SocialCallBack callBack) {
        callBack.onSocialCallBack(XGErrorCode.NOT_SUPPORTED, absent("the social module"), "requestChallenge");
    }

    @Override
    public void showAchivement(SocialCallBack callBack, String customParams) {
        callBack.onSocialCallBack(XGErrorCode.NOT_SUPPORTED, absent("the social module"), "showAchivement");
    }

    @Override
    public void updateAchivement(AchivementInfo achivementInfo, SocialCallBack callBack) {
        callBack.onSocialCallBack(XGErrorCode.NOT_SUPPORTED, absent("the social module"), "updateAchivement");
    }

    // ------------------------------------------------------------------ state and callbacks

    public Activity getGameActivity() {
        return gameActivity;
    }

    public RoleInfo getCurrentRoleInfo() {
        return currentRoleInfo;
    }

    /**
     * Also delivers an init result that came before.
     */
    @Override
    public void setUserCallBack(UserCallBack userCallBack) {
        this.userCallBack = userCallBack;
        // Taken and cleared before running, so a held result runs at most once; with a null
        // callback it is dropped, not kept.
        Runnable pending = pendingInitResult;
        pendingInitResult = null;
        if (pending != null && userCallBack != null) {
            pending.run();
        }
    }

    @Override
    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    @Override
    public void setAccountBindCallBack(AccountBindCallBack accountBindCallBack) {
        this.accountBindCallBack = accountBindCallBack;
    }

    @Override
    public void setProductInfoCallBack(ProductInfoCallBack productInfoCallBack) {
        this.productInfoCallBack = productInfoCallBack;
    }

    public void setXgGenericCallBack(XGGenericCallBack xgGenericCallBack) {
        // The fallback for callXGMethod and the only receiver of permission and scan results.
        this.xgGenericCallBack = xgGenericCallBack;
    }

    public XGGenericCallBack getXgGenericCallBack() {
        return xgGenericCallBack;
    }

    /**
     * The exit callback of the last exit call.
     */
    public ExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public FaceRecogCallback getFaceRecogCallback() {
        return faceRecogCallback;
    }

    public void setFaceRecogCallback(FaceRecogCallback faceRecogCallback) {
        this.faceRecogCallback = faceRecogCallback;
    }

    public RecordRoleInfoCallback getRecordRoleInfoCallback() {
        return recordRoleInfoCallback;
    }

    public void setRecordRoleInfoCallback(RecordRoleInfoCallback recordRoleInfoCallback) {
        this.recordRoleInfoCallback = recordRoleInfoCallback;
    }

    public BindInfoToGameWithBrowserCallback getBindInfoToGameWithBrowserCallback() {
        return bindInfoToGameWithBrowserCallback;
    }

    public void setBindInfoToGameWithBrowserCallback(BindInfoToGameWithBrowserCallback bindInfoToGameWithBrowserCallback) {
        this.bindInfoToGameWithBrowserCallback = bindInfoToGameWithBrowserCallback;
    }
}
