/*
 * Creates payment orders on the recharge server and sends the cancel, pay-fail and test-notify
 * requests tied to them. createOrder throttles repeat calls through the static isPaying and
 * lastTime, builds a signed GET URL with getCreateOrderUrl, and hands the HTTP reply to process on
 * the activity's UI thread. process clears isPaying, checks the HTTP status and the response code,
 * parses the data object into a CreateOrderResponse, recomputes the signature with getSign and
 * compares it with the returned one. Only then does it call OrderCallBack.onOrderCreated; every
 * failure goes to PayCallBack.onPayFail instead. The URL builders share addParam, which drops
 * empty values, and getRechargeUrl for the base address.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.entity.CreateOrderResponseData;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.CompareUtils;
import com.syverio.client.core.utils.SignUtils;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderService {
    /**
     * The same key is read from the XGInfo config and, as a fallback, from the saved preferences
     * in getCreateOrderUrl.
     */
    private static final String CONFIG_KEY_AD_CHANNEL_ID = "XgAdChannelId";
    private static final String PARAM_XG_PAY_NOTIFY_URL = "xgPayNotifyUrl";
    /**
     * Throttle window for createOrder, compared against milliseconds after multiplying by 1000.
     */
    private static final int PAY_MIN_DURATION_SECONDS = 5; // 单位是秒
    /**
     * Set when a create request is sent and cleared by process when its reply arrives, so it only
     * throttles while a request is in flight.
     */
    public static boolean isPaying = false;
    /**
     * Time in milliseconds of the last createOrder call that passed the throttle.
     */
    private static long lastTime = 0L;

    // 防沉迷状态码
    private static List<String> antiadditionCodeList = Arrays.asList("-12", "-13", "-14", "-15", "-16", "-17", "-18", "-19", "-20");

    /**
     * Only passed to HttpUtils when XgApiVersion is at least 3.3.2; older versions use HttpUtils'
     * own timeout.
     */
    private static final int HTTP_TIMEOUT = 1000 * 10; // 10s

    /**
     * Channel and plan come from XGInfo, with no extra custom info.
     */
    public static void createOrder(Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack
            payCallBack) {
        createOrder(XGInfo.getChannelId(), XGInfo.getXGPlanId(), activity, channelAppId, payInfo, orderCallBack, payCallBack, null);
    }

    /**
     * Channel and plan come from XGInfo; xgCustomInfo is sent only when non-null.
     */
    public static void createOrder(Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack
            payCallBack, String xgCustomInfo) {
        createOrder(XGInfo.getChannelId(), XGInfo.getXGPlanId(), activity, channelAppId, payInfo, orderCallBack, payCallBack, xgCustomInfo);
    }

    /**
     * Caller-chosen channel and plan, without custom info.
     */
    public static void createOrder(String channelId, String planId, Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack
            orderCallBack, PayCallBack payCallBack) {
        createOrder(channelId, planId, activity, channelAppId, payInfo, orderCallBack, payCallBack, null);

    }

    /**
     * Outcome is always asynchronous through the callbacks: onPayFail for throttling, errors and
     * bad replies, onOrderCreated only after a verified reply.
     */
    public static void createOrder(String channelId, String planId, Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack
            orderCallBack, PayCallBack payCallBack, String xgCustomInfo) {
        try {
            XGMonitor.getInstance().xgCreateOrderBegin(payInfo);

            final long time = System.currentTimeMillis();
            long interval = time - lastTime;
            // Both conditions must hold to reject. Example: an accepted call at t=0 ms sets
            // isPaying; a second call at t=4000 with no reply yet gives interval 4000 <= 5000 and
            // fails with 2070. At t=6000 it passes even if the first is still pending, and once
            // process has run, any call passes.
            if (isPaying && interval <= PAY_MIN_DURATION_SECONDS * 1000L) {
                String errMsg = "Pay failed : order create too frequently";
                XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2070), errMsg);
                payCallBack.onPayFail(payInfo, new PayResult(2070, errMsg, payInfo.getGameTradeNo(),
                        "", String.valueOf(2070), errMsg));
                XGLog.i("createOrder failed. info : " + errMsg);
                return;
            }
            // Stamped only after the throttle passes, so rejected calls do not extend the window.
            lastTime = time;
            isPaying = true;

            String orderUrl = getCreateOrderUrl(activity, channelAppId, payInfo, xgCustomInfo, channelId, planId);
            IHttpExecuteCallback httpExecuteCallback = new IHttpExecuteCallback() {
                @Override
                public void callback(final int httpCode, final String responseStr) {
                    // Moves the reply onto the UI thread, so process, the shared isPaying flag and
                    // both callbacks are handled there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            process(httpCode, responseStr, activity, payInfo, payCallBack, orderCallBack);
                        }
                    });
                }
            };

            // A result of 0 or more means the configured version is equal to or newer than 3.3.2.
            if (CompareUtils.compareVersion(XGInfo.getValue("XgApiVersion"), "3.3.2") >= 0) {
                // 3.3.2版本开始支持指定超时时间
                XGLog.i("XgApiVersion >=  3.3.2, Set http timeout: " + HTTP_TIMEOUT);
                HttpUtils.executeHttpGet(orderUrl, true, HTTP_TIMEOUT, httpExecuteCallback);
            } else {
                HttpUtils.executeHttpGet(orderUrl, true, httpExecuteCallback);
            }
        } catch (Throwable e) {
            // Catches any Throwable, including failures while building the URL, and reports it
            // with code 2010.
            XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2010), e.getMessage());

            payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e.getMessage(),
                    payInfo.getGameTradeNo()));
        }
    }

    /**
     * Runs on the UI thread for the single reply of one create request; each exit path ends in
     * exactly one callback.
     */
    private static void process(final int httpCode, final String responseStr, Activity activity, PayInfo payInfo, PayCallBack payCallBack,
                                OrderCallBack orderCallBack) {
        // the order's creation is over: the next one may start
        isPaying = false;
        // Any status other than 200 fails before the body is read.
        if (httpCode != HttpURLConnection.HTTP_OK) {
            XGLog.e("sdkserver http code is not correct, http code is " + httpCode);
            XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2010), "[XG]order created " +
                    "failed, http code is " + httpCode);
            payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, http code is " + httpCode,
                    payInfo.getGameTradeNo()));
            return;
        }
        JSONObject data;
        CreateOrderResponse orderResponse;
        try {
            // A body that is not JSON throws here and is reported through the catch below with
            // code 2010.
            JSONObject jsonObject = new JSONObject(responseStr);
            String code = JSONUtils.getString(jsonObject, "code");
            // The server code is compared as a string, so only "0" counts as success.
            if (!"0".equals(code)) {
                XGLog.e("sdkserver response code is not correct, response is " + responseStr);
                String msg = JSONUtils.getString(jsonObject, "msg");
                XGLog.e("创建订单失败:" + msg);

                XGMonitor.getInstance().xgCreateOrderFailed(payInfo, code, msg);

                // The failure message handed to the game is a small JSON text holding the server
                // code and message, with a missing message written as "".
                JSONObject msgObj = new JSONObject();
                msgObj.put("code", code);
                msgObj.put("msg", StringUtil.isEmpty(msg) ? "" : msg);

                PayResult payResult = new PayResult(2010, msgObj.toString(), payInfo.getGameTradeNo());
                payResult.setChannelCode(code);
                payResult.setChannelMsg(StringUtil.isEmpty(msg) ? "" : msg);
                payCallBack.onPayFail(payInfo, payResult);
                return;
            }

            // 解析结果
            data = jsonObject.optJSONObject("data");
            // Copies each known field of the data object; the signature check below works on the
            // raw data object, not on these copies.
            CreateOrderResponseData responseData = new CreateOrderResponseData();
            responseData.setChannelAppId(JSONUtils.getString(data, "channelAppId"));
            responseData.setXgAppId(JSONUtils.getString(data, "xgAppId"));
            responseData.setChannelId(JSONUtils.getString(data, "channelId"));
            responseData.setPlanId(JSONUtils.getString(data, "planId"));
            responseData.setUid(JSONUtils.getString(data, "uid"));
            responseData.setTradeNo(JSONUtils.getString(data, "tradeNo"));
            responseData.setChannelTradeNo(JSONUtils.getString(data, "channelTradeNo"));
            responseData.setPrepayId(JSONUtils.getString(data, "prepayId"));
            responseData.setNonceStr(JSONUtils.getString(data, "nonceStr"));
            responseData.setCustomInfo(JSONUtils.getString(data, "customInfo"));
            responseData.setGameTradeNo(JSONUtils.getString(data, "gameTradeNo"));
            responseData.setTokenUrl(JSONUtils.getString(data, "tokenUrl"));
            responseData.setSubmitTime(JSONUtils.getString(data, "submitTime"));
            responseData.setSign(JSONUtils.getString(data, "sign"));

            orderResponse = new CreateOrderResponse();
            orderResponse.setCode(code);
            orderResponse.setMsg(JSONUtils.getString(jsonObject, "msg"));
            orderResponse.setData(responseData);

        } catch (Exception e) {
            XGLog.e("parse sdkserver ret failed, data = " + responseStr, e);
            XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2010), e.getMessage());

            payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e, payInfo.getGameTradeNo()));
            return;
        }

        // 验证签名
        try {
            // Recomputes the signature over the reply's data object so it can be compared with the
            // sign the server sent.
            String sign = getSign(data);
            if (!orderResponse.getData().getSign().equals(sign)) {
                String errMsg = "create order failed, the sign of sdkserver response is not correct";
                XGLog.e(errMsg);
                XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2010), "[XG]order created failed, sign verify failed");
                payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, sign verify failed", payInfo
                        .getGameTradeNo()));
                return;
            }
        } catch (Exception e) {
            String errMsg = "create order failed, generate sign failed";
            XGLog.e(errMsg, e);
            XGMonitor.getInstance().xgCreateOrderFailed(payInfo, String.valueOf(2010), e.getMessage());
            payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, generate sign error", payInfo
                    .getGameTradeNo()));
            return;
        }

        // 创建成功
        XGMonitor.getInstance().xgCreateOrderSuccess(payInfo, orderResponse.getData().getTradeNo());

        // channelPayBegin is reported only when XgApiVersion is strictly newer than 3.1.2.
        if (CompareUtils.compareVersion(XGInfo.getValue("XgApiVersion"), "3.1.2") > 0) {
            XGMonitor.getInstance().channelPayBegin(payInfo, orderResponse.getData().getTradeNo());
        }

        // Reached only after the HTTP status, the response code and the signature have all passed.
        orderCallBack.onOrderCreated(payInfo, orderResponse);
    }

    /**
     * @return sign string
     */
    private static String getSign(JSONObject data) throws Exception {
        // Uses every key of the data object except sign, skipping empty values. Example:
        // {tradeNo:"T1", prepayId:"", sign:"abc"} gives only tradeNo=T1 as signing input.
        List<NameValuePair> params = new LinkedList<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = JSONUtils.getString(data, key);
            if ("sign".equals(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            params.add(new BasicNameValuePair(key, value));
        }

        return SignUtils.getSign(params);
    }

    /**
     * 取消订单
     */
    public static void cancelOrder(CreateOrderResponse response) {
        // Uses channel and plan from XGInfo.
        cancelOrder(XGInfo.getChannelId(), XGInfo.getXGPlanId(), response);
    }

    /**
     * Tells the server a payment failed; nothing is returned to the caller.
     */
    public static void orderPayFail(String xgUid, String xgTradeNo, String err) {

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            XGHelpUtils.addParam(params, "type", "order-pay-fail");
            XGHelpUtils.addParam(params, "packId", XGInfo.getXGPlanId());
            XGHelpUtils.addParam(params, "tradeNo", xgTradeNo);
            XGHelpUtils.addParam(params, "uid", xgUid);
            XGHelpUtils.addParam(params, "failReason", err);
            XGHelpUtils.addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
            String sign = XGHelpUtils.getSign(params);
            // The sign is computed before it is added, so it is not part of its own input.
            XGHelpUtils.addParam(params, "sign", sign);

            //需要把params参数转换成JSON格式
            JSONObject jsonParam = new JSONObject();
            for (NameValuePair item : params) {
                jsonParam.put(item.getName(), item.getValue());
            }
            String postParams = jsonParam.toString();

            // The server's answer is only logged.
            HttpUtils.executeHttpPost(getOrderPayFailUrl(), postParams, true, (code, data) -> {
                if (code == HttpURLConnection.HTTP_OK) {
                    XGLog.i("request orderPayFail success, server response code is " + code);
                } else {
                    XGLog.w("request orderPayFail fail, server response data is " + data);
                }
            });
        } catch (Throwable e) {
            // Any failure is logged and swallowed.
            XGLog.e("request orderPayFai exception: ", e);
        }
    }

    /**
     * 渠道取消订单
     */
    public static void cancelOrder(String channelId, String planId, CreateOrderResponse response) {
        // Failures, including errors while building the URL, are only logged.
        try {
            String cancelOrderUrl = getCancelOrderUrl(response, channelId, planId);
            HttpUtils.executeHttpGet(cancelOrderUrl, true, new IHttpExecuteCallback() {

                @Override
                public void callback(final int httpCode, final String responseStr) {
                    if (httpCode != HttpURLConnection.HTTP_OK) {
                        XGLog.e("cancel order failed, server response code is " + httpCode);
                        return;
                    }
                    XGLog.i("cancel order finish, server response data is " + responseStr);
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to cancel order", e);
        }
    }

    public static void testChannelNotify(CreateOrderResponse response) {
        testChannelNotify(XGInfo.getChannelId(), XGInfo.getXGPlanId(), response);
    }

    /**
     * 测试支付方式通知
     */
    public static void testChannelNotify(String channelId, String planId, CreateOrderResponse response) {
        try {
            // The reply is only logged; errors while building the URL are caught below.
            HttpUtils.executeHttpGet(getTestChannelNotifyUrl(response, channelId, planId), true, new IHttpExecuteCallback() {
                @Override
                public void callback(final int httpCode, final String responseStr) {
                    if (httpCode != HttpURLConnection.HTTP_OK) {
                        XGLog.e("notify pay result for test channel failed, server response code is " + httpCode);
                        return;
                    }
                    XGLog.i("notify pay result for test channel finish, server response data is " + responseStr);
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to notify pay result for test channel", e);
        }
    }

    /**
     * 获取app支付通知的URL
     */
    public static String getXgPayNotifyUrl() {
        return XGInfo.getValue(PARAM_XG_PAY_NOTIFY_URL);
    }

    /**
     * 获取取消支付 URL
     */
    private static String getCancelOrderUrl(CreateOrderResponse response, String channelId, String planId) throws Exception {
        // Reads the trade number from the response's data object, so the response must carry data.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "cancel-order");
        addParam(params, "tradeNo", response.getData().getTradeNo());
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", planId);
        addParam(params, "channelId", channelId);
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        // SignUtils turns the list into the signed query string.
        String queryString = SignUtils.generateSignRequestContent(params);
        // Example result: base/pay/cancel-order/<channelId>/<xgAppId>?<query>.
        return MessageFormat.format("{0}/pay/cancel-order/{1}/{2}?{3}", getRechargeUrl(), channelId, XGInfo.getXGAppId(), queryString);
    }

    private static String getOrderPayFailUrl() {
        // This path has no query string and puts the app id before the channel id, the reverse of
        // the create and cancel paths.
        return MessageFormat.format("{0}/pay/order-pay-fail/{1}/{2}", getRechargeUrl(), XGInfo.getXGAppId(), XGInfo.getChannelId());
    }

    /**
     * 获取测试支付通知 URL
     */
    private static String getTestChannelNotifyUrl(CreateOrderResponse response, String channelId, String planId) throws Exception {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "testchannel-notify");
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", planId);
        addParam(params, "channelId", channelId);
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        // Reads the trade number from the response object itself, unlike getCancelOrderUrl, which
        // reads it from the response's data object.
        addParam(params, "tradeNo", response.getTradeNo());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        String queryString = SignUtils.generateSignRequestContent(params);
        return MessageFormat.format("{0}/pay/testchannel-notify/{1}?{2}", getRechargeUrl(), XGInfo.getXGAppId(), queryString);
    }

    /**
     * 获取创建订单 URL
     */
    private static String getCreateOrderUrl(Activity activity, String channelAppId, PayInfo payInfo, String xgCustomInfo, String payChannelId,
                                            String planId) throws Exception {
        // Fields whose value is null or empty are left out of the request by addParam.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "create-order");
        addParam(params, "channelAppId", channelAppId);
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "channelId", payChannelId);
        addParam(params, "uid", payInfo.getUid());
        addParam(params, "zoneId", payInfo.getZoneId());
        addParam(params, "serverId", payInfo.getServerId());
        addParam(params, "roleId", payInfo.getRoleId());
        addParam(params, "roleName", payInfo.getRoleName());
        addParam(params, "roleLevel", payInfo.getRoleLevel());
        addParam(params, "roleVipLevel", payInfo.getRoleVipLevel());
        addParam(params, "currencyName", payInfo.getCurrencyName());
        addParam(params, "productId", payInfo.getProductId());
        addParam(params, "productName", payInfo.getProductName());
        addParam(params, "productDesc", payInfo.getProductDesc());
        // The numeric values are converted with String.valueOf, so they are never empty and are
        // always sent.
        addParam(params, "productQuantity", String.valueOf(payInfo.getProductQuantity()));
        addParam(params, "productUnitPrice", String.valueOf(payInfo.getProductUnitPrice()));
        addParam(params, "totalAmount", String.valueOf(payInfo.getTotalAmount()));
        addParam(params, "paidAmount", String.valueOf(payInfo.getPayAmount()));
        addParam(params, "customInfo", payInfo.getCustomInfo());
        // Timestamp written in the format SignUtils defines, so it matches the one used for
        // signing.
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        addParam(params, "planId", planId);
        addParam(params, "buildNumber", XGInfo.getXGBuildNumber());
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        addParam(params, "deviceBrand", android.os.Build.BRAND);
        addParam(params, "deviceModel", android.os.Build.MODEL);
        addParam(params, "gameTradeNo", payInfo.getGameTradeNo());
        addParam(params, "gameCallbackUrl", payInfo.getGameCallbackUrl());
        addParam(params, "tokenId", XGInfo.getAuthToken());
        addParam(params, "packageName", XGInfo.getPackageName());
        // payQuantity is sent only when XgApiVersion is strictly newer than 3.3.3; any Throwable
        // while reading it is swallowed and the field is left out.
        if (CompareUtils.compareVersion(XGInfo.getValue("XgApiVersion"), "3.3.3") > 0) {
            try {
                addParam(params, "payQuantity", payInfo.getPayQuantity());
            } catch (Throwable ignore) {
            }
        }

        // 一包多渠道信息
        String channelId = XGInfo.getChannelId();
        // Uses the package's own channel id from XGInfo, which may differ from the paying channel
        // sent as channelId.
        if (isMultipleChannelsPackage(channelId)) {
            addParam(params, "packageChannels", channelId);
        }

        //广告渠道信息
        String adChannelId = XGInfo.getValue(CONFIG_KEY_AD_CHANNEL_ID);
        // The configured value takes precedence. The saved value in the "syverio" preferences is
        // only a fallback, and if neither exists, addParam leaves the field out.
        if (adChannelId == null || adChannelId.length() == 0) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("syverio", Context.MODE_PRIVATE);
            adChannelId = sharedPreferences.getString(CONFIG_KEY_AD_CHANNEL_ID, null);
        }
        addParam(params, "adChannelId", adChannelId);

        //自定义信息
        if (xgCustomInfo != null) {
            // addParam would also drop an empty value, so only non-empty custom info is sent.
            addParam(params, "xgCustomInfo", xgCustomInfo);
        }

        // SignUtils builds the signed query string from the collected parameters.
        String queryString = SignUtils.generateSignRequestContent(params);
        // Example result: base/pay/create-order/<payChannelId>/<xgAppId>?<query>.
        return MessageFormat.format("{0}/pay/create-order/{1}/{2}?{3}", getRechargeUrl(), payChannelId, XGInfo.getXGAppId(), queryString);
    }

    /**
     * Splits on ';' or ','. Example: "1001" gives 1 part and false, "1001,1002" gives 2 and true,
     * and "1001," also gives 1, because split drops trailing empty strings.
     */
    private static boolean isMultipleChannelsPackage(String channelId) {
        String[] channelIds = channelId.split("[;,]");
        return channelIds.length > 1;
    }

    /**
     * Skips null and empty values, so optional fields never appear as empty parameters.
     */
    private static void addParam(List<NameValuePair> params, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        params.add(new BasicNameValuePair(key, value));
    }

    private static String getRechargeUrl() { // 应用宝渠道使用专用充值地址
        // Base address for every pay path built in this class.
        String rechargeUrl = XGInfo.getXGRechargeUrl();

        // Only for the one channel id compared here, a recharge URL containing the given host is
        // replaced by a fixed address; all other channels use the configured URL unchanged.
        if ("yingyongbao".equals(XGInfo.getChannelId())) {
            if (rechargeUrl.contains("p2.vendor.example")) {
                rechargeUrl = "https://p2qq.vendor.example";
            }
        }
        return rechargeUrl;
    }
}
