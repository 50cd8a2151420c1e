/*
 * Connects the channel contract to a login SDK whose screens are separate activities. Each entry
 * point first sets a listener of the matching kind on the shared LoginSDKListener and then starts
 * the screen. The listener later reports the outcome to the user, pay, share or generic callback.
 * Login and registration success store the user id in mUid, which account binding, reward invites
 * and deletion read later. Payment picks one of three routes: the mall, an OTP check or serial
 * top-up. onResume keeps the Facebook SDK initialized and logs app activation.
 */
package com.syverio.client.winner.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.inner.XGChannel;

import th.zenbeno.invitefb.InviteFriendSDK;
import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.CheckOTP;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.DeleteAccountActivity;
import th.zenbeno.loginsdk.InviteFriendFB;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.LoginSDKManager;
import th.zenbeno.loginsdk.MallActivity;
import th.zenbeno.loginsdk.MoreActivity;
import th.zenbeno.loginsdk.OTPActivity;
import th.zenbeno.loginsdk.Params;
import th.zenbeno.loginsdk.Result;
import th.zenbeno.loginsdk.ShareFacebookActivity;
import th.zenbeno.loginsdk.TopupSerialActivity;
import th.zenbeno.loginsdk.VerifiedAccountDialog;

/**
 * Channel adapter for "winner" that opens LoginSDK screens and relays their results to the SYVERIO
 * callbacks. Results come back through listeners set on loginSDKListener, which onCreate creates,
 * so onCreate must run before any other entry point.
 */
public class XGChannelImpl extends XGChannel {

    /**
     * XGInfo key for the game version, which pay passes to the OTP check and to the OTP screen as
     * the app version.
     */
    public static final String KEY_GAMEVERSION = "winner_gameVersion";
    public static final String KEY_applicationId = "winner_applicationId";

    @Override
    public boolean isMethodSupported(String method) {
        // The supported extra methods are the public methods below with matching names.
        return "inviteFriend".equals(method) || "deleteAccount".equals(method)
                || "inviteFriendReward".equals(method);
    }

    private String mUid;
    /**
     * Activity from onCreate; inviteFriend, inviteFriendReward and deleteAccount take no activity
     * argument, so they start their screens from this one.
     */
    private Activity mActivity;
    /**
     * Created in onCreate. Until then it is null, and any entry point that sets a listener on it
     * throws NullPointerException.
     */
    private LoginSDKListener loginSDKListener;
    /**
     * Used only in onCreate, to open the notice page.
     */
    private LoginSDKManager loginSDKManager;

    @Override
    public void login(Activity activity, String invokerName) {

        loginSDKListener
                .setLoginListener(new LoginSDKListener.LoginListener() {

                    @Override
                    public void onSuccess(Result result) {

                        if (result != null) {
                            // Kept for bindAccount, inviteFriendReward and deleteAccount, which send
                            // it as the user id; it stays null until a login or registration succeeds.
                            mUid = result.getUserId();
                            String socialToken = result.getSocialToken();
                            // The checksum is always empty. authInfo is built from the channel id
                            // "winner", the configured login plan id, the social token and the
                            // user id.
                            String checkSum = "";
                            String authInfo = AuthService.authInfo(getChannelId(),
                                    XGChannelUtil.getLoginPlanId(), socialToken, mUid, checkSum);
                            // Only a non-null result counts as success; a null result is reported
                            // as a login failure with code 1100, the same as onFailed.
                            mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, authInfo);
                        } else {
                            mUserCallBack
                                    .onLoginFail(1100,
                                            "login failed.",
                                            "");
                        }
                    }

                    @Override
                    public void onFailed(Result result) {

                        mUserCallBack.onLoginFail(1100, "login failed.", "");
                    }

                    @Override
                    public void onCancel(Result result) {

                        // A cancelled login is reported with code 1200 and an empty message.
                        mUserCallBack.onLoginCancel(1200, "");
                    }
                });
        // Registration started from the login screen ends the same way as login: on success it
        // stores mUid and calls onLoginSuccess with the same authInfo.
        loginSDKListener
                .setRegisListener(new LoginSDKListener.RegisListener() {

                    @Override
                    public void onSuccess(Result result) {

                        if (result != null) {
                            mUid = result.getUserId();
                            String socialToken = result.getSocialToken();
                            String checkSum = "";
                            String authInfo = AuthService.authInfo(getChannelId(),
                                    XGChannelUtil.getLoginPlanId(), socialToken, mUid, checkSum);
                            mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, authInfo);
                        } else {
                            mUserCallBack
                                    .onLoginFail(1100,
                                            "login failed.",
                                            "");
                        }
                    }

                    @Override
                    public void onFailed(Result result) {

                        mUserCallBack.onLoginFail(1100, "login failed.", "");
                    }

                    @Override
                    public void onCancel(Result result) {

                    }
                });
        // 打开登陆模块
        Intent intent = new Intent(activity, LoginSDK.class);
        // startActivity returns at once, so login returns before the user acts; the outcome
        // arrives only through the two listeners set above.
        activity.startActivity(intent);
    }

    @Override
    public void bindAccount(Activity activity, String invokerName) {

        // Bind results go to the global generic callback held by SYVERIO, tagged "bindAccount",
        // because this method receives no callback of its own.
        loginSDKListener.setVerifiedAccountListener(new LoginSDKListener.VerifiedListener() {

            @Override
            public void onSuccess(String valueOfResult) {
                XGLog.d("on bindAccount success:" + valueOfResult);
                SYVERIO.getInstance().getXgGenericCallBack()
                        .onXGGenericCallBack(XGErrorCode.SUCCESS, "bindAccount", valueOfResult);
            }

            @Override
            public void onFailed(String valueOfResult) {
                XGLog.d("on bindAccount failed:" + valueOfResult);
                SYVERIO.getInstance().getXgGenericCallBack()
                        .onXGGenericCallBack(XGErrorCode.FAIL, "bindAccount", valueOfResult);
            }
        });
        VerifiedAccountDialog dialog = new VerifiedAccountDialog(activity);
        // Before any login or registration succeeds mUid is null, so the dialog is given an empty
        // user id.
        dialog.setUserIdForVerified(mUid != null ? mUid : "", AccountType.ACCOUNT_TYPE_W3);
        dialog.show();
    }

    /**
     * The user center is the account's "more" page.
     */
    @Override
    public void openUserCenter(Activity activity, String invokerName) {
        activity.startActivity(new Intent(activity, MoreActivity.class));
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallBack createPayCallBack) {

        // All three pay listeners are set before the branch below, because the route taken depends
        // on payInfo and on the system settings read at run time.
        loginSDKListener.setTopupMallListener(
                new LoginSDKListener.TopupMallListener() {

                    // Each listener keeps its own PayResult, built when pay is called. It starts
                    // with code 2000 and the game trade number, or "" when that number is null.
                    String gameTradeNo = payInfo.getGameTradeNo() == null
                            ? ""
                            : payInfo.getGameTradeNo();
                    PayResult payResult = new PayResult(2000, "",
                        gameTradeNo, "", "", "");

                    /**
                     * 商城页面关闭时调用，无法得知购买是否成功，故返回结果未知
                     */
                    @Override
                    public void onClose() {
                        // Closing the mall gives code 2090 through onPayOthers, since the screen
                        // reports only that it closed.
                        this.payResult.setCode(2090);
                        this.payResult.setMsg("Pay result unkown");

                        createPayCallBack.onPayOthers(payInfo, this.payResult);

                        XGLog.d("timeout in PayCallback. ");
                    }
                });// 设置购买游戏币监听
        loginSDKListener.setTopupSerialListener(
                new LoginSDKListener.TopupSerialListener() {

                    String gameTradeNo = payInfo.getGameTradeNo() == null
                            ? ""
                            : payInfo.getGameTradeNo();
                    PayResult payResult = new PayResult(2000, "",
                        gameTradeNo, "", "", "");

                    /**
                     * 充值失败时调用上层给出提示
                     */
                    @Override
                    public void onFailed(String msg) {
                        // A failed top-up keeps code 2000 and carries the channel's message in
                        // channelMsg.
                        this.payResult.setCode(2000);
                        this.payResult.setMsg("Pay failed");
                        this.payResult.setChannelMsg(msg);

                        createPayCallBack.onPayFail(payInfo, this.payResult);

                        XGLog.d("fail in PayCallback. ");
                    }

                    /**
                     * 充值取消或者返回时调用
                     */
                    @Override
                    public void onCancel() {
                        // A cancelled top-up gives code 2100 through onPayCancel.
                        this.payResult.setCode(2100);
                        this.payResult.setMsg("Pay canceled");

                        createPayCallBack.onPayCancel(payInfo, this.payResult);
                    }

                    /**
                     * 充值成功返回
                     */
                    @Override
                    public void onSuccess(String msg) {
                        // A successful top-up gives the SUCCESS code and the channel's message
                        // through onPaySuccess.
                        this.payResult.setCode(XGErrorCode.SUCCESS);
                        this.payResult.setMsg("Succes.");
                        this.payResult.setChannelMsg(msg);

                        createPayCallBack.onPaySuccess(payInfo, this.payResult);

                        XGLog.d("success in PayCallback.");
                    }
                });// 设置卡充值监听
        // This listener is reached only through the CheckOTP started in the non-mall branch below,
        // which then chooses the next screen.
        loginSDKListener.setOTPListener(
                    new LoginSDKListener.CheckOTPListener() {

                        /**
                         * 检查OTP是否弹出结果
                         *
                         * @param code 9999 弹出OTP界面操作，
                         * 其他 直接打开卡充值界面
                         */
                        @Override
                        public void onCheckOTPResult(int code) {

                            // Code 9999 opens the OTP screen with the app version; any other code
                            // goes straight to serial top-up, which gets no app version.
                            if (code == 9999) {

                                Intent intent = new Intent(activity, OTPActivity.class);
                                intent.putExtra(
                                    Params.USER_ID,
                                    getChannelUid(payInfo.getUid()));
                                intent.putExtra(Params.APP_VERSION, XGInfo
                                    .getValue(KEY_GAMEVERSION));
                                // Server and role are joined with "|", so server "s1" and role
                                // "r9" give "s1|r9".
                                intent.putExtra(Params.SERVER_ID,
                                    payInfo.getServerId() + "|" + payInfo.getRoleId());
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity,
                                        TopupSerialActivity.class);
                                intent.putExtra(
                                    Params.USER_ID,
                                    getChannelUid(payInfo.getUid()));
                                intent.putExtra(Params.SERVER_ID,
                                    payInfo.getServerId() + "|" + payInfo.getRoleId());
                                activity.startActivity(intent);
                            }
                        }
                    });
        // additionalParams equal to "mall", in any case, opens the mall. It gets no user id, and
        // its only callback is onClose, which reports an unknown result.
        if ("mall".equalsIgnoreCase(payInfo.getAdditionalParams())) {
            Intent intent = new Intent(activity, MallActivity.class);
            intent.putExtra(Params.SERVER_ID,
                payInfo.getServerId() + "|" + payInfo.getRoleId());
            activity.startActivity(intent);
        } else {
            // setUpSystem fills Consts from the activity before URL_GET_OTP is read. An empty URL
            // skips the OTP check and opens serial top-up directly.
            Consts.setUpSystem(activity);
            if (!Consts.URL_GET_OTP.equals("")) {
                CheckOTP checkOTP = new CheckOTP();
                checkOTP.startCheckOTP(activity, getChannelUid(payInfo.getUid()), XGInfo
                    .getValue(KEY_GAMEVERSION));
            } else {
                Intent intent = new Intent(activity, TopupSerialActivity.class);
                intent.putExtra(Params.USER_ID, getChannelUid(payInfo.getUid()));
                intent.putExtra(Params.SERVER_ID,
                    payInfo.getServerId() + "|" + payInfo.getRoleId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Drops everything up to and including the first "__" when it is found after position 0. For
     * example, "123__abc" gives "abc", while "__abc" and "abc" are returned unchanged. uid must
     * not be null.
     */
    private String getChannelUid(String uid) {
        return uid.indexOf("__") > 0 ? uid.substring(uid.indexOf("__") + 2) : uid;
    }

    @Override
    public void onResume(Activity activity) {

        // The SDK is initialized first because activateApp needs it. Any exception from activation
        // is only printed, so resuming goes on.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        try {

            AppEventsLogger.activateApp(activity.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {

        loginSDKListener.setShareFacebookListener(
            new LoginSDKListener.ShareFacebookListener() {

                @Override
                public void onSuccess(String postId, String msg) {

                    // postId is not passed on; only msg reaches the share callback.
                    shareCallBack.onShareSuccess(msg);
                }

                @Override
                public void onFailed(String errorMsg) {

                    XGLog.w("The sharing has failed."
                            + "Exception is " + errorMsg);
                    shareCallBack.onShareFail(errorMsg);
                }

                @Override
                public void onCancel() {

                    // Cancelling is reported as a failure with a fixed message, since
                    // ShareCallBack is used here only for success and failure.
                    shareCallBack.onShareFail("The sharing has been cancelled.");
                }
            });
        Intent intent = new Intent(activity, ShareFacebookActivity.class);
        // A null or empty picture path means a link share built from the title, content, link and
        // picture URL extras.
        if (TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
            // 文字分享
            intent.putExtra("message", shareInfo.getShareTitle());
            intent.putExtra("description", shareInfo.getShareContent());
            intent.putExtra("content_url", shareInfo.getShareLinkUrl());
            intent.putExtra("image_url", shareInfo.getSharePictureUrl());

            // 清除上次分享的本地图片，以便分享链接
            ShareFacebookActivity.setImageShare(null);
            ShareFacebookActivity.bitImage = null;
        } else {
            // 图片分享
            String localImage = shareInfo.getSharePicturePath();
            // decodeFile returns null when the file cannot be read or decoded. That null is still
            // handed to the share screen, and the log line shows whether it happened.
            Bitmap bitImage = BitmapFactory.decodeFile(localImage);
            ShareFacebookActivity.setImageShare(bitImage);
            XGLog.d("start to share localImage. bitmap is null : " + (null == bitImage));
        }

        activity.startActivity(intent);
        // Returns true as soon as the share screen is started; the share's outcome arrives later
        // through the listener.
        return true;
    }

    @Override
    public String getChannelId() {

        // This id is passed to AuthService.authInfo and XGChannelUtil.isLoginChannel.
        return "winner";
    }

    @Override
    public void onCreate(Activity activity) {

        this.mActivity = activity;
        this.loginSDKListener = new LoginSDKListener();
        this.loginSDKManager = new LoginSDKManager(activity);
        // 打开公告
        this.loginSDKManager.openNoticePage(activity);

        // onInitSuccess is sent only when this channel is the configured login channel; otherwise
        // onCreate sends no init callback.
        if (XGChannelUtil.isLoginChannel(getChannelId())) {
            mUserCallBack.onInitSuccess(XGErrorCode.SUCCESS, "Succes.", "");
        }
    }

    /**
     * customInfo is echoed as the second argument of every callback. A cancel is reported as FAIL
     * with a fixed text. The method returns "success" as soon as the screen starts, before any
     * result.
     */
    public String inviteFriend(String invokerName, XGGenericCallBack genericCallBack,
            String customInfo) {

        XGLog.i("Start To inviteFriend");
        loginSDKListener.setInviteFriendFBListener(
            new LoginSDKListener.InviteFriendFBListener() {

                @Override
                public void onSuccess(String result) {

                    genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo,
                        result);
                }

                @Override
                public void onFailed(String msg) {

                    genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, customInfo,
                        msg);
                }

                @Override
                public void onCancel() {
                    genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, customInfo,
                            "inviteFriends canceled.");
                }

            });
        Intent intent = new Intent(mActivity, InviteFriendFB.class);
        mActivity.startActivity(intent);
        XGLog.i("inviteFriend finished.");
        return "success";
    }

    /**
     * Opens the invite-with-rewards screen for the logged-in user; the screen reports to no
     * listener, so "success" means only that it was started.
     */
    public String inviteFriendReward(String invokerName, XGGenericCallBack genericCallBack,
            String customInfo) {

        // setUpSystem fills the Consts values read below, so it must run first.
        Consts.setUpSystem(mActivity);
        Intent intent = new Intent(mActivity, InviteFriendSDK.class);
        intent.putExtra("game_id", Consts.GAME_ID);
        // Holds the id from the last successful login or registration; it is null if neither has
        // happened.
        intent.putExtra("invite_user_id", mUid);
        intent.putExtra("country", Consts.COUNTRY);
        intent.putExtra("KEY_URL_FACEBOOK_FANPAGE", Consts.URL_FACEBOOK_FANPAGE);
        intent.putExtra("KEY_URL_SEND_INVITE_FRIEND", Consts.URL_INVITE_SENDING);
        intent.putExtra("KEY_URL_GET_FRIEND_AMOUNT", Consts.URL_INVITE_GET_FRIEND_AMOUNT);
        intent.putExtra("KEY_URL_GIFT_REWARD", Consts.URL_GET_GIFT_REWARD);
        intent.putExtra("KEY_URL_GET_REWARD", Consts.URL_GET_REWARD);
        intent.putExtra("KEY_INVITE_MESSAGE", Consts.INVITE_MESSAGE);
        mActivity.startActivity(intent);
        return "success";
    }

    /**
     * The outcome arrives through genericCallBack with customInfo echoed. If setup or the activity
     * start throws, the error is only printed and the callback is never called.
     */
    public void deleteAccount(String invokerName, XGGenericCallBack genericCallBack,
            String customInfo) {
        try {

            XGLog.i("start To deleteAccount. mUid = " + mUid);
            // setup callback before deleteAccount
            loginSDKListener.setDeleteAccountListener(new LoginSDKListener.DeleteCallBackListener() {
                @Override
                public void onSuccessListener(String result) {

                    XGLog.i("deleteAccount success. msg = " + result);
                    genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, result);
                }

                @Override
                public void onFailedListener(String msg) {
                    XGLog.i("deleteAccount failed. msg = " + msg);
                    genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, customInfo, msg);
                }
            });
            Intent intent = new Intent(mActivity, DeleteAccountActivity.class);
            // Sends the id from the last successful login or registration, which is null if
            // neither has happened.
            intent.putExtra(Params.USER_ID, this.mUid);
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
