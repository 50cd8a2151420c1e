/*
 * Decides how a successful channel login reaches the game's UserCallBack. When the activation-code
 * switch in GameConfig is on, the login is held back until the activation-code check answers, and
 * that answer is relayed on the activity's UI thread. When the switch is off, success is passed
 * straight through on the caller's thread. A failed check reaches the game as a login failure, not
 * a success.
 */
package com.syverio.client.core.service;

import android.app.Activity;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.GameConfig;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGActivationCodeListener;

public class LoginService {

    /**
     * Fixed code that every failed activation check reports to onLoginFail, whatever error code
     * the check itself returned.
     */
    public static final int ACTIVATED_FAILED = 1600;
    public static final String MSG_ACTIVATED_FAILED = "Activated failed";

    public static void onLoginSuccess(final Activity activity, final UserCallBack userCallBack, final int code, final String authInfo) {

        // Same flow with no extra JSON for the activation request.
        onLoginSuccess(activity, userCallBack, code, authInfo, null);

    }

    public static void onLoginSuccess(final Activity activity, final UserCallBack userCallBack, final int code, final String authInfo,
                                      final String jsonString) {
        boolean openActivationCode = GameConfig.getInstance().openActivationCodeSwitch;
        if (openActivationCode) {
            XGLog.i("激活码已开启");
            // authInfo and jsonString are forwarded to the activation request; the game's callback
            // is only called from inside this listener.
            XGActivationCode.getInstance().requestXGActivationCode(activity, authInfo, jsonString, new XGActivationCodeListener() {
                @Override
                public void ActivatedSuccess() {
                    // Posts to the UI thread so the game's callback runs there whatever thread the
                    // listener is called on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (userCallBack != null) {
                                userCallBack.onLoginSuccess(code, authInfo);
                            }
                        }
                    });

                }

                @Override
                public void ActivatedFail(final int errorCode, final String errorMsg) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (userCallBack != null) {
                                // For error codes 4001 and 4007 the user is also logged out,
                                // before the failure is reported.
                                if (errorCode == 4001 || errorCode == 4007) {
                                    SYVERIO.getInstance().logout(activity, "true");
                                }
                                // The check's own error code goes along as a string in the third
                                // argument, so the game can still tell failures apart.
                                userCallBack.onLoginFail(LoginService.ACTIVATED_FAILED, errorMsg, String.valueOf(errorCode));
                            }

                        }
                    });

                }
            });

        } else {
            XGLog.i("激活码关闭");
            // With a null callback the login result is dropped without notice.
            if (userCallBack != null) {
                userCallBack.onLoginSuccess(code, authInfo);
            }
        }
    }


}
