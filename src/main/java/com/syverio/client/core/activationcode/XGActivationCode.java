/*
 * Asks the auth server whether a login needs an activation code, and exchanges a code the user
 * typed. requestXGActivationCode posts the uid taken from authInfo, authInfo, the device id, an
 * encrypted channel-version blob and an optional language. The reply either lets the login
 * through, opens XGActivationDialog for a code, or shows a message whose click reports failure.
 * verifyXGActivationCode posts the typed code to a second path and reports through its own
 * listener. Both calls share the singleton's language field and the static listener, and each
 * reports begin/success/fail events to XGMonitor.
 */
package com.syverio.client.core.activationcode;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.syverio.client.api.utils.AesUtil;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.MD5Util;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.dialog.XGActivationDialog;
import com.syverio.client.core.entity.BaseResponse;
import com.syverio.client.core.entity.RequestActivationCodeResponse;
import com.syverio.client.core.log.XGLog2;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.DialogUtils;
import com.syverio.client.core.utils.HttpHelpUtils;
import com.syverio.client.core.utils.ToastUtil;
import com.syverio.client.core.utils.XGChannelCoreUtils;

import java.io.File;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XGActivationCode {

    /**
     * Relative paths; each request appends one to XGInfo.getXGAuthUrl().
     */
    private static final String REQUEST_XG_ACTIVATION_CODE_URL = "/activation/code/request";
    private static final String VERIFY_XG_ACTIVATION_CODE_URL = "/activation/code/exchange";

    private static final String SUCCESS = "0";
    /**
     * Response code meaning the user must type a code; it routes to the activation dialog instead
     * of success or failure.
     */
    public static final int INPUT_ACTIVATION_CODE = 4000;

    private static final String MODULE_NAME = "syverio-core";

    /**
     * Static and replaced on each requestXGActivationCode call, so a newer request takes the
     * listener of an older one. The error toast's click handler reads this field, not the listener
     * passed to that call.
     */
    private static XGActivationCodeListener xgActivationCodeListener;
    /**
     * Empty means both requests leave out the language parameter.
     */
    private String language = "";

    private static XGActivationCode instance;

    /**
     * Lazy creation; the second null check inside the class lock keeps two threads that both saw
     * null from each building an instance.
     */
    public static XGActivationCode getInstance(){
        if (instance == null) {
            synchronized (XGActivationCode.class) {
                if (instance == null) {
                    instance = new XGActivationCode();
                }
            }
        }
        return instance;
    }

    public static XGActivationCodeListener getXgActivationCodeListener() {
        return xgActivationCodeListener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Packs the SDK version, two build numbers and the MD5 of the channel file into JSON, then
     * AES-encrypts it with the app key. A JSONException keeps the fields put before it. An
     * encryption failure makes the method return null.
     */
    private static String getAESChannelVersion(Context context) {
        File file = XGHelpUtils.getXGFile(context, "syverio", XGHelpUtils.getAppName(context, "channel"));
        JSONObject aesChannelVersionJson = new JSONObject();
        try {
            aesChannelVersionJson.put("sdkVersion", XGInfo.getValue("sdkVersion"));
            aesChannelVersionJson.put("orginalBuilderNumber", XGInfo.loadFromAssertGetBuildNumber(context));
            aesChannelVersionJson.put("buildNumber", XGInfo.getXGBuildNumber());
            aesChannelVersionJson.put("fileMd5", MD5Util.md5(file));
        } catch (JSONException e) {
            XGLog.e("The aesChannelVersion Json exception is", e);
        }
        String aesChannelVersion = null;
        try {
            aesChannelVersion = AesUtil.encrypt(aesChannelVersionJson.toString(),XGInfo.getXGAppKey());
        } catch (Exception e) {
            XGLog.e("The aesChannelVersion exception is", e);
        }
        return aesChannelVersion;
    }

    public void requestXGActivationCode(final Context context, String authInfo, String uid, XGActivationCodeListener listener) {
        xgActivationCodeListener = listener;
        LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
        // The uid parameter comes from authInfo; the uid argument only reaches sendPostBodyMessage
        // below.
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        // authInfo
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        XGHelpUtils.addParam(params, "deviceId", XGInfo.getXGDeviceId());

        XGHelpUtils.addParam(params, "channelVersion", getAESChannelVersion(context));
        if (!TextUtils.isEmpty(language)) {
            XGHelpUtils.addParam(params, "language", language);
            XGLog2.i(MODULE_NAME, "requestXGActivationCode language = " + language);
        }
        // The body is built before the URL check, so the channel file is hashed and encrypted even
        // when no request is sent.
        String paramsStr = HttpHelpUtils.sendPostBodyMessage(context, params, uid);
        // With no auth URL configured, the login counts as activated at once: no network call, no
        // loading dialog, no monitor events.
        if (StringUtil.isEmpty(XGInfo.getXGAuthUrl())) {
            listener.ActivatedSuccess();
            return;
        }

        // 埋点-查询激活码开始
        XGMonitor.getInstance().xgQueryNeedActivationCodeBegin();
        XGLog.i("requestXGActivationCode , request body : " + paramsStr);
        // Shown here and hidden first thing in the callback and again in the catch, so no reply
        // path leaves it showing.
        DialogUtils.showLoading(context);
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl()+REQUEST_XG_ACTIVATION_CODE_URL, paramsStr, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int code, String data) {
                try {
                    DialogUtils.hideLoading();
                    Gson gson = new Gson();
                    // A null or malformed body makes fromJson throw or return null. Either way the
                    // code ends up in the catch below and is reported as a network error.
                    RequestActivationCodeResponse response = gson.fromJson(data, RequestActivationCodeResponse.class);
                    if (response.isSuccess()) {
                        XGMonitor.getInstance().xgQueryNeedActivationCodeSuccess();
                        // No code is needed on this path, so the verify begin and success events
                        // are recorded straight away to keep the monitor's funnel complete.
                        XGMonitor.getInstance().xgVerifyActivationCodeBegin();
                        XGMonitor.getInstance().xgVerifyActivationCodeSuccess();
                        listener.ActivatedSuccess();
                    } else if (INPUT_ACTIVATION_CODE == response.code) {
                        XGMonitor.getInstance().xgQueryNeedActivationCodeSuccess();
                        // If the server returns a channel uid, it is written into authInfo before
                        // the dialog opens; otherwise the dialog gets the original authInfo.
                        if (response.data != null && !TextUtils.isEmpty(response.data.channelUid)) {
                            XGLog.i("has channelUid");
                            String channelAuthInfo = XGChannelCoreUtils.setUidToAuthInfo(response.data.channelUid, authInfo);
                            inputActivationCode(context, channelAuthInfo);
                        } else {
                            inputActivationCode(context, authInfo);
                        }
                    } else {
                        // Any other code is reported at once, but the listener only hears of the
                        // failure when the user taps the toast dialog.
                        XGMonitor.getInstance().xgQueryNeedActivationFail(String.valueOf(response.code),response.msg);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToastDialog(context, response.msg, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        xgActivationCodeListener.ActivatedFail(response.code,response.msg);
                                    }
                                });
                            }
                        });

                    }
                } catch (Throwable e) {
                    XGLog.e("Failed to request activation code", e);
                    DialogUtils.hideLoading();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(context, "网络异常，请检查网络");
                        }
                    });
                    // 埋点-查询激活码-异常
                    XGMonitor.getInstance().xgQueryNeedActivationFail(String.valueOf(9999), "网络异常，请检查网络");
                    // The listener gets -1001, while the monitor records 9999 for the same
                    // failure.
                    listener.ActivatedFail(-1001,"网络异常，请检查网络");
                }
            }
        });
    }

    /**
     * Same as the four-argument form with a null uid passed to the body builder.
     */
    public void requestXGActivationCode(final Context context, String authInfo, XGActivationCodeListener listener) {
        requestXGActivationCode(context,authInfo,null, listener);
    }

    /**
     * Casts context to Activity, so callers must pass an Activity. The dialog is created on the UI
     * thread because runOnUiThread runs immediately there or posts otherwise.
     */
    private void inputActivationCode(final Context context, String authInfo) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new XGActivationDialog(context).show(authInfo);
            }
        });
    }

    /**
     * Unlike the request call, this one shows no loading dialog and does not check for an empty
     * auth URL before posting.
     */
    public void verifyXGActivationCode(final Context context, String authInfo, String activationCode, final XGVerifyActivationCodeListener verifyActivationCodeListener) {
        LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
        XGHelpUtils.addParam(params, "uid", XGChannelCoreUtils.getUidByAuthInfo(authInfo));
        // authInfo
        XGHelpUtils.addParam(params, "authInfo", authInfo);
        XGHelpUtils.addParam(params, "activationCode", activationCode);
        XGHelpUtils.addParam(params, "channelVersion", getAESChannelVersion(context));

        if (!TextUtils.isEmpty(language)) {
            XGHelpUtils.addParam(params, "language", language);
            XGLog2.i(MODULE_NAME, "verifyXGActivationCode language = " + language);
        }

        // Uses the overload without uid, unlike requestXGActivationCode.
        String paramsStr = HttpHelpUtils.sendPostBodyMessage(context, params);

        // 埋点-验证激活码开始
        XGMonitor.getInstance().xgVerifyActivationCodeBegin();
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl()+VERIFY_XG_ACTIVATION_CODE_URL, paramsStr, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int code, String data) {
                try {
                    Gson gson = new Gson();
                    // Only success or failure matters here, so the plain BaseResponse is enough. A
                    // null or unparsable body lands in the catch like a network failure.
                    BaseResponse response = gson.fromJson(data, BaseResponse.class);
                    if (response.isSuccess()) {
                        XGMonitor.getInstance().xgVerifyActivationCodeSuccess();
                        verifyActivationCodeListener.verifyActivationCodeSuccess();
                    } else {
                        XGMonitor.getInstance().xgVerifyActivationCodeFail(String.valueOf(response.code),response.msg);
                        verifyActivationCodeListener.verifyActivationCodeFail(response.msg);
                    }
                } catch (Throwable e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(context, "网络异常，请检查网络");
                        }
                    });
                    // 埋点-验证激活码异常
                    XGMonitor.getInstance().xgVerifyActivationCodeFail(String.valueOf(9999), "网络异常，请检查网络");
                    verifyActivationCodeListener.verifyActivationCodeFail("网络异常，请检查网络");
                }
            }
        });
    }
}
