/*
 * Routes a game's payment and product-query calls through the Google Play Billing library, using
 * the shared BillingUtil singleton. onCreate stores the activity and connects the billing client.
 * Once setup finishes, a purchase query runs. pay asks OrderService for a server order, looks up
 * the Play product named by the order's prepay id, then starts the purchase flow. Billing results
 * come back through onPurchasesUpdated, which picks a success, cancel or failure handler by
 * response code. Each handler fills the shared PayResult, calls the game's PayCallBack and reports
 * the outcome. One set of fields holds only the latest pay, and onCreate must run before any
 * method that touches the billing helper.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ProductInfoCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.core.utils.SignUtils;
import com.syverio.client.impl.callback.InitiatePurchaseFailCallback;
import com.syverio.client.impl.callback.QueryProductListener;
import com.syverio.client.impl.util.BillingUtil;
import com.syverio.client.impl.util.LogUtils;
import com.syverio.client.impl.util.XGEvent;
import com.syverio.client.impl.util.XGGoogleUtil;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.report.XGReporter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as the channel with id "google". That id selects the pay plan and is sent with every
 * order created in doPay.
 */
public class XGChannelImpl extends XGChannel {

    /**
     * Stays null until onCreate runs BillingOnCreate. Every query and pay path dereferences it, so
     * calling them first throws.
     */
    private BillingUtil mBillingUtil;

    // 分别代表广播的若干动作：取消绑定、绑定成功、绑定拒绝
    private final String XG_BIND_CANCEL_ACTION = "xg.bind.cancel.action";
    /**
     * Of these actions, only the cancel action gives the game a cancel result. The bind-success
     * and both refuse actions make the receiver rerun doPay with the stored pay data.
     */
    private final String XG_BIND_SUCCESS_ACTION = "xg.bind.success.action";
    private final String XG_BIND_REFUSE_ACTION = "xg.bind.refuse.action";
    private final String XG_BIND_REFUSE_ACTION2 = "xg.cancel.bind.action";

    // 广播动作：已进入游戏
    private final String XG_ENTER_GAME = "xg.enter.game.action";

    /**
     * Set by onCreate and overwritten by each pay. Purchase notifications and receiver-driven
     * retries use whichever activity was stored last.
     */
    private Activity mActivity;
    /**
     * This field and the next two hold a single pay at a time. A second pay started before the
     * first resolves replaces them, and later billing results go to the newer callback.
     */
    private PayCallBack mPayCallBack;
    private PayInfo mPayInfo;
    /**
     * Created only after the product lookup succeeds, with code 2000. The update handlers then
     * mutate it in place. While it is null, those handlers skip the game callback and reporting.
     */
    private PayResult mPayResult;

    /**
     * Counts consume retries across all purchase tokens. It is reset to zero only when a consume
     * succeeds.
     */
    private int consumeCount = 0;

    /**
     * Starts as an empty RoleInfo rather than null. This lets the success handler read its uid and
     * role id before any role is known.
     */
    private RoleInfo currentRoleInfo;

    /**
     * Result code passed to the game by getUserSubscription when no subscribed purchase matches
     * the requested product.
     */
    private int USER_NOT_SUBSCRIBED = 3027;

    /**
     * 支付开始
     */
    private static final String ACTION_PAY_BEGIN = "ksPayBegin";
    /**
     * 支付结果
     */
    private static final String ACTION_PAY_RESULT = "ksPayResult";
    public XGChannelImpl() {
        currentRoleInfo = new RoleInfo();
    }

    /**
     * First tags the common report attributes with "google". It then connects the billing client
     * with a listener that forwards purchase updates and consume results to this class.
     */
    private void BillingOnCreate() {
        try {
            // Tagging runs inside a Throwable catch, so a failure in either reporter still lets
            // the billing connection go ahead.
            SYVERIO.getInstance().addCommonAttribute("payment", "google");
            XGMonitor.getInstance().addCommonAttributes("tp3chan", "google");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mBillingUtil = BillingUtil.getInstance();
        mBillingUtil.clientConnection(mActivity, new BillingUtil.BillingUpdatesListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                handlePurchasesUpdated(result, purchases);
            }

            @Override
            public void onConsumeFinished(String token, BillingResult result) {
                handleConsumeFinish(token,result);
            }

            @Override
            public void onBillingClientSetupFinished() {
                LogUtils.i("onBillingClientSetupFinished  success");
                LogUtils.i("isSubscriptionsSupported " + mBillingUtil.areSubscriptionsSupported());
                // Runs the same purchase query as onEnterGame and the enter-game broadcast, but
                // only once the client has reported it is ready.
                mBillingUtil.queryPurchases();
            }
        });
    }

    /**
     * Drops null or empty values, since TextUtils.isEmpty is true for both. Absent fields
     * therefore never reach the signed query string.
     */
    private static void addParam( List< NameValuePair > params, String paramName, String paramValue )
    {
        if( !TextUtils.isEmpty( paramValue ))
            params.add(new BasicNameValuePair(paramName, paramValue));
    }

    /**
     * Chains three asynchronous steps: create the server order, query the product details, then
     * launch the purchase flow. A failure in the lookup goes to InitiatePurchaseFailCallback
     * instead of reaching the purchase flow.
     */
    private void doPay(final Activity activity,
                       final PayInfo payInfo, final PayCallBack payCallBack) {

        // Uses the subscription product type only when the pay's additional params mark it as a
        // subscription. All other pays are one-time purchases.
        final String productType = isSubscriptionPayType(payInfo) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;

        String planId = XGChannelUtil.getPayPlanIdByChannelId(getChannelId());
        OrderService.createOrder(getChannelId(), planId, activity, XGInfo.getXGAppKey(), payInfo, new OrderCallBack() {
            @Override
            public void onOrderCreated(PayInfo xPayInfo, CreateOrderResponse response) {
                final InitiatePurchaseFailCallback purchaseFailListener = new InitiatePurchaseFailCallback(payInfo,payCallBack);

                // The prepay id returned by the server order is used as the Play product id for
                // both the lookup and the purchase.
                final String productId = response.getData().getPrepayId();
                final QueryProductListener queryProductListener = new QueryProductListener() {
                    @Override
                    public void QueryProductSuccess(List<ProductDetails> productDetailsList) {
                        LogUtils.i("Start googlePay, productDetailsList = " + productDetailsList);
                        String xgTradeNo =  response.getTradeNo();
                        // Code 2000 is the starting value. The update handlers later overwrite it
                        // with the real outcome before the game is told.
                        mPayResult = new PayResult(2000, null, payInfo.getGameTradeNo(), xgTradeNo,"","");
                        // Returns before the purchase completes. The outcome arrives later through
                        // onPurchasesUpdated, which reads the mPayResult set just above.
                        mBillingUtil.startPurchaseFlow(productId,productType, payInfo.getUid(), xgTradeNo, productDetailsList);
                    }
                    @Override
                    public void QueryProductFailed(int errorCode, String reason) {
                        purchaseFailListener.onInitiatePurchaseFail(errorCode,reason);
                    }
                };
                // The listener is passed twice: once for the query's own results, and once so
                // executeServiceRequest can report a setup failure through the same failure path.
                Runnable queryRequest = () -> BillingUtil.getInstance().queryProductDetails(productId, productType, queryProductListener);
                // a failed billing setup fails the pay that waits on it
                BillingUtil.getInstance().executeServiceRequest(queryRequest, queryProductListener);
            }
        }, payCallBack);
    }

    /**
     * 获取查询订阅产品时请求的地址
     *
     * @param info 详情见queryProductSubscription
     * @return 查询订阅的地址
     */
    private String getQuerySubscriptionUrl(String info) throws Exception {
        // optString returns "" for missing keys, so absent fields are silently left out by
        // addParam rather than raising an error.
        JSONObject json = new JSONObject(info);
        String uid = json.optString("uid");
        String zoneId = json.optString("zoneId");
        String serverId = json.optString("serverId");
        String roleId = json.optString("roleId");
        String productId = json.optString("productId");
        String sign;
        LinkedList< NameValuePair > nameValuePairList = new LinkedList<>();
        addParam(nameValuePairList,"uid",uid);
        addParam(nameValuePairList,"zoneId",zoneId);
        addParam(nameValuePairList,"serverId",serverId);
        // Only the first segment of the semicolon-separated plan id is sent. For example, "p1;p2"
        // sends "p1", and a value with no semicolon is sent whole.
        addParam(nameValuePairList,"planId",XGInfo.getXGPlanId().split(";")[0]);
        addParam(nameValuePairList,"roleId",roleId);
        addParam(nameValuePairList,"productId",productId);
        sign= SignUtils.generateSignRequestContent(nameValuePairList);
        // Builds a URL of the form <rechargeUrl>/subscription/<appId>?<signed params>, with the
        // signed parameter string from SignUtils as the query.
        String result = MessageFormat.format("{0}/subscription/{1}?{2}",
                XGInfo.getXGRechargeUrl(),
                XGInfo.getXGAppId(),sign);
        LogUtils.i("getQuerySubscriptionUrl url =  " + result);
        return result;
    }

    @Override
    public String getChannelId() {
        return "google";
    }

    /**
     * 查询约产品
     *
     * @param info            查询订阅的产品
     * @param genericCallBack 订阅完成后的回调
     * @param cpBackInfo      CP透传消息
     */
    public String getProductSubscription(String info, final XGGenericCallBack genericCallBack, final String cpBackInfo) {
        // The returned string only says whether the request was dispatched. The real result
        // reaches genericCallBack later. If building the URL throws, the callback gets FAIL
        // synchronously before this method returns.
        try {
            String url = getQuerySubscriptionUrl(info);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int responseCode, String response) {
                    // Only HTTP 200 counts as success, and the response body is passed through
                    // unchanged. Every other code replaces the body with a fixed failure message.
                    if (responseCode == 200) {
                        genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, cpBackInfo, response);
                    } else {
                        genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, cpBackInfo, "queryProductSubscription fail");
                    }
                }
            });
            return "queryProductSubscription success";
        } catch (Exception e) {
            genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, cpBackInfo, "queryProductSubscription fail");
            LogUtils.e("queryProductSubscription fail", e);
        }
        return "queryProductSubscription failure";
    }

    /**
     * 查询ProductsDetail
     *
     * @param info            详情见 getProductsDetails
     * @param genericCallBack 产品详情返回的回调
     * @param cpBackInfo      CP透传消息
     */
    public String getProductsDetails(String info, final XGGenericCallBack genericCallBack, final String cpBackInfo) {
        // The info JSON must carry a "productIdList" array. A "type" of "Subscription", in any
        // letter case, selects subscription products; any other or missing type queries one-time
        // products.
        ProductDetailsResponseListener skuDetailsListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, cpBackInfo, billingResult.getDebugMessage());
                    return;
                }
                JSONObject resultInfo = new JSONObject();
                try {
                    resultInfo.put("productDetailsList", toProductList(productDetailsList));
                    genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, cpBackInfo, resultInfo.toString());
                } catch (JSONException e) {
                    genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, cpBackInfo, e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        try {
            List<String> productIdList = new ArrayList<>();
            JSONObject json = new JSONObject(info);
            // getJSONArray throws when the key is missing or not an array. The catch below then
            // reports FAIL with the exception message and returns the failure string.
            JSONArray array = json.getJSONArray("productIdList");

            for (int i = 0; i < array.length(); ++i)
                productIdList.add(array.getString(i));

            if (json.has("type") && json.getString("type").equalsIgnoreCase("Subscription")) {
                mBillingUtil.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIdList, skuDetailsListener);
            } else {
                mBillingUtil.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIdList, skuDetailsListener);
            }
            return "getProductsDetails success";
        } catch (Exception e) {
            LogUtils.e("getProductsDetails fail ", e);
            genericCallBack.onXGGenericCallBack(XGErrorCode.FAIL, cpBackInfo, e.getMessage());
            e.printStackTrace();
        }
        return "getProductsDetails fail";
    }

    @Override
    public void getProductsInfo(List<String> productIDs, ProductInfoCallBack productInfoCallBack) {
        LogUtils.i("call getProductsInfo, productIDs:" + productIDs.toString());
        ProductDetailsResponseListener skuDetailsListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    productInfoCallBack.onProductsInfo(XGErrorCode.FAIL, billingResult.getDebugMessage(), "");
                    return;
                }
                try {
                    JSONArray productList = toProductList(productDetailsList);

                    LogUtils.i("callback onSkuDetailsResponse, productDetailsList:" + productList.toString());
                    productInfoCallBack.onProductsInfo(XGErrorCode.SUCCESS, "Succes.", productList);

                    LogUtils.i("getProductsInfo success");
                } catch (Throwable e) {
                    productInfoCallBack.onProductsInfo(XGErrorCode.FAIL,
                            e.getMessage(), "");
                    e.printStackTrace();
                }
            }
        };
        try {
            mBillingUtil.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIDs, skuDetailsListener);

        } catch (Exception e) {
            LogUtils.e("getProductsDetails fail ", e);
            productInfoCallBack.onProductsInfo(XGErrorCode.FAIL, e.getMessage(), "");
            e.printStackTrace();
        }
    }

    /**
     * Every entry gets ProductType "0". Price fields are added only when one-time offer details
     * exist, so subscription products come back without Price, CurrencyCode and MicrosPrice.
     * MicrosPrice counts millionths of the currency unit; for example, 1990000 means 1.99.
     */
    private static JSONArray toProductList(List<ProductDetails> productDetailsList) throws JSONException {
        JSONArray productList = new JSONArray();
        for (ProductDetails productDetails : productDetailsList) {
            JSONObject product = new JSONObject();
            product.put("ProductId", productDetails.getProductId());
            product.put("ProductType", "0");
            product.put("ProductDesc", productDetails.getDescription());
            product.put("ProductName", productDetails.getTitle());

            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

            if (oneTimePurchaseOfferDetails != null) {
                product.put("Price", oneTimePurchaseOfferDetails.getFormattedPrice());
                product.put("CurrencyCode", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                product.put("MicrosPrice", oneTimePurchaseOfferDetails.getPriceAmountMicros());
            }
            productList.put(product);
        }
        return productList;
    }

    /**
     * 获取用户当前订阅的所有产品
     *
     * @param info            详情见getUserSubscription
     * @param genericCallBack 查询返回的回调
     * @param cpBackInfo      CP透传消息
     */
    public String getUserSubscription(final String info, final XGGenericCallBack genericCallBack, final String cpBackInfo) {
        // Here info is a single product id. It is compared with the first product of each owned
        // subscription, and the first match's original JSON is returned. A non-OK result or no
        // match gives USER_NOT_SUBSCRIBED. The returned string comes back before the query
        // finishes.
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase p : list) {
                        // Only the first product of each purchase is compared, so a purchase
                        // covering several products matches on its first id alone.
                        if (p.getSkus().get(0).equals(info)) {
                            genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, cpBackInfo, p.getOriginalJson());
                            return;
                        }
                    }
                }
                genericCallBack.onXGGenericCallBack(USER_NOT_SUBSCRIBED, cpBackInfo, "User not subscribed");
            }
        };
        mBillingUtil.queryPurchases(BillingClient.SkuType.SUBS, purchasesResponseListener);
        return "getUserSubscription";
    }

    /**
     * 判断接口是否支持
     *
     * @param methodName 接口名称
     * @return true：支持 false：不支持
     */
    @Override
    public boolean isMethodSupported(String methodName) {

        // The name is matched ignoring letter case for getProductSubscription, but exactly for the
        // other three names.
        return "getProductSubscription".equalsIgnoreCase(methodName)
                || "getProductsDetails".equals(methodName)
                || "queryPurchases".equals(methodName)
                || "getUserSubscription".equals(methodName)
                ;
    }

    public void login(Activity activity, String roleInfoJson) {
        //do nothing
    }

    /**
     * Must run before pay or any query method, because it is what creates the billing helper those
     * methods dereference.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
        LogUtils.i("BillingOnCreate");
        BillingOnCreate();
    }

    /**
     * Unregisters from the activity passed in. Clearing the field lets the next onResume register
     * a fresh receiver.
     */
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        mBillingUtil.destroy();
        if (xgGoogleBroadcastReceiver != null) {
            activity.unregisterReceiver(xgGoogleBroadcastReceiver);
            xgGoogleBroadcastReceiver = null;
        }
    }

    /**
     * Stores the role so that later purchases without a profile id can still be sent to the server
     * with role data, then queries purchases.
     */
    public void onEnterGame(RoleInfo roleInfo) {
        super.onEnterGame(roleInfo);
        currentRoleInfo = roleInfo;
        LogUtils.i("onEnterGame->开始查询奖励或漏单");
        mBillingUtil.queryPurchases();
    }

    /**
     * The null check registers the receiver at most once, no matter how many resumes happen. On
     * API 33 and above, RECEIVER_NOT_EXPORTED stops other apps from delivering these actions.
     */
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (xgGoogleBroadcastReceiver == null) {
            xgGoogleBroadcastReceiver = new XGGooglePayBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(XG_BIND_CANCEL_ACTION);
            filter.addAction(XG_BIND_SUCCESS_ACTION);
            filter.addAction(XG_BIND_REFUSE_ACTION);
            filter.addAction(XG_BIND_REFUSE_ACTION2);
            filter.addAction(XG_ENTER_GAME);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(xgGoogleBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(xgGoogleBroadcastReceiver, filter);
            }
        }
    }

    /**
     * Stores the activity, callback and pay info before starting the order. The broadcast receiver
     * and the billing update handlers read these fields later.
     */
    public void pay(final Activity activity, final PayInfo payInfo,
                    final PayCallBack payCallBack) {
        this.mActivity = activity;
        this.mPayCallBack = payCallBack;
        this.mPayInfo = payInfo;

        try {
            // reportPayBegin catches every Throwable itself, so reporting cannot prevent doPay
            // from running.
            reportPayBegin();
            doPay(activity, payInfo, payCallBack);
        } catch (Exception e) {
            e.printStackTrace();
            doPay(activity, payInfo, payCallBack);
        }

    }

    /**
     * All three arguments are ignored and genericCallBack is never called. The method only
     * triggers BillingUtil's purchase query and reports that it dispatched.
     */
    public String queryPurchases(final String info, final XGGenericCallBack genericCallBack, final String cpBackInfo) {
        mBillingUtil.queryPurchases();
        return "queryPurchases success";
    }

    /**
     * OK goes to the success handler and USER_CANCELED to the cancel handler. Every other response
     * code is treated as a failure.
     */
    private void handlePurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        final String msg = result.getDebugMessage();
        LogUtils.i(String.format(Locale.getDefault(),
                "handlePurchasesUpdated: code = %d msg = %s ",
                responseCode, msg));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                handleSuccessPurchaseUpdate(purchases, responseCode, msg);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                handleCanceledPurchaseUpdate(purchases, responseCode, msg);
                break;
            default:
                handleFailedPurchaseUpdate(result, purchases, responseCode, msg);
        }
    }

    /**
     * A null or empty list returns before any callback. Otherwise the game callback and success
     * report fire once, however many purchases arrive, and then each purchase is notified to the
     * server.
     */
    private void handleSuccessPurchaseUpdate(List<Purchase> purchases, int responseCode, String msg) {
        LogUtils.i("handleSuccessPurchaseUpdate: succeed to purchase");
        if(purchases==null || purchases.isEmpty()){
            LogUtils.w("purchases is empty.");
            return;
        }
        // When this instance has no pay that reached the purchase flow, the game callback is
        // skipped. The purchases below are still sent to the server.
        if (mPayResult != null && mPayInfo != null) {
            mPayResult.setChannelCode(String.valueOf(responseCode));
            mPayResult.setChannelMsg(msg);
            mPayResult.setCode(XGErrorCode.SUCCESS);
            mPayResult.setMsg("Succes.");
            if (mPayCallBack != null) {
                mPayCallBack.onPaySuccess(mPayInfo, mPayResult);
            }
            reportPaySuccess(mPayInfo, mPayResult);
        }

        for (Purchase purchase : purchases) {
            String purchaseOriginalJson = purchase.getOriginalJson();
            LogUtils.i("purchase originalJson = " + purchaseOriginalJson);
            try{
                JSONObject originalJsonObject = new JSONObject(purchaseOriginalJson);
                // 以obfuscatedProfileId为标识判断唯一一个支付回调方法
                if (originalJsonObject == null ||!originalJsonObject.has("obfuscatedProfileId")) {
                    if(!StringUtil.isEmpty(currentRoleInfo.getUid()) && !StringUtil.isEmpty(currentRoleInfo.getRoleId())){
                        XGGoogleUtil.resubscribeByGooglePlayNotifyXgServer(mActivity, purchase, currentRoleInfo);
                    }else{
                        LogUtils.i("currentUid or currentRoleUid is empty , skip pay-notify");
                    }
                } else {
                    XGGoogleUtil.payNotifyXgServer(mActivity, purchase);
                }
            }catch (Throwable e){
                e.printStackTrace();
                LogUtils.e("parse purchaseOriginalJson fail ",e);
                //如果解析出错，也验签并返单
                XGGoogleUtil.payNotifyXgServer(mActivity, purchase);
            }

        }
    }

    /**
     * Gives the game code 2100 and "Pay canceled". An event carrying the server trade number is
     * logged for each purchase in the update.
     */
    private void handleCanceledPurchaseUpdate(List<Purchase> purchases, int responseCode, String msg) {
        LogUtils.i("handleCanceledPurchaseUpdate: canceled to purchase");
        if (mPayResult != null && mPayInfo != null) {
            mPayResult.setChannelCode(String.valueOf(responseCode));
            mPayResult.setChannelMsg(msg);
            mPayResult.setCode(2100);
            mPayResult.setMsg("Pay canceled");
            if (mPayCallBack != null) {
                mPayCallBack.onPayCancel(mPayInfo, mPayResult);
            }
            reportPayCancel(mPayInfo, mPayResult);
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                XGEvent.onEventNotify(XGEvent.LaunchPurchaseCancel, XGEvent.LaunchPurchaseCancelVal, XGGoogleUtil.getXgTradeNo(purchase));
            }
        }
    }

    /**
     * Gives the game code 2000 and "Pay failed". The Play response code goes into the channel
     * code; for example, ITEM_ALREADY_OWNED (7) becomes "7".
     */
    private void handleFailedPurchaseUpdate(BillingResult result, List<Purchase> purchases, int responseCode, String msg) {
        LogUtils.i("handleFailedPurchaseUpdate: failed to purchase");
        if (mPayResult != null && mPayInfo != null) {
            mPayResult.setChannelCode(String.valueOf(responseCode));
            mPayResult.setChannelMsg(msg);
            mPayResult.setCode(2000);
            mPayResult.setMsg("Pay failed");
            if (mPayCallBack != null) {
                mPayCallBack.onPayFail(mPayInfo, mPayResult);
            }
            reportPayFailed(mPayInfo, mPayResult);
        }
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                XGEvent.onEventNotify(XGEvent.LaunchPurchaseFail, XGEvent.LaunchPurchaseFailVal, XGGoogleUtil.getXgTradeNo(purchase));
            }
        }
        LogUtils.e("error msg = "+result.getDebugMessage()+"error code = "+result.getResponseCode());
    }

    /**
     * After a failure, resubmits the consume for the same token while consumeCount is below 5.
     * With counts 0 through 4, five retries are sent. Later failures only log until a successful
     * consume resets the count.
     */
    private void handleConsumeFinish(String token, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtils.i("consume finish");
            this.consumeCount = 0;
        } else {
            //消耗失败时，重试5次
            if (this.consumeCount < 5) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                BillingUtil.getInstance().consumeAsync(consumeParams);
                this.consumeCount++;
            }
            LogUtils.i("consume fail , error code is " + result.getResponseCode());
        }
    }

    /**
     * Returns true only when the additional params parse as JSON and contain a "type" equal to
     * "Subscription", ignoring letter case. Missing params or unparseable JSON give false.
     */
    public static boolean isSubscriptionPayType( PayInfo payInfo ){
        if( payInfo.getAdditionalParams() != null && !payInfo.getAdditionalParams().isEmpty() ){
            try {
                JSONObject jsonObject = new JSONObject(payInfo.getAdditionalParams());
                String type = jsonObject.optString("type");
                if( "Subscription".equalsIgnoreCase(type))
                    return true;
            }catch (Throwable ignored){ }
        }
        return false;
    }


    /**
     * Works on the outer instance's fields, so each action acts on the most recent pay and on the
     * shared role info.
     */
    class XGGooglePayBroadCast extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(XG_BIND_CANCEL_ACTION)) // 取消绑定，直接返回取消码
            {
                // Builds a new cancel result with code 2100 rather than reusing mPayResult. This
                // needs a pay to have run first, so that mPayInfo and mPayCallBack are set.
                PayResult payResult = new PayResult(2100, "Pay canceled", mPayInfo.getGameTradeNo());
                mPayCallBack.onPayCancel(mPayInfo, payResult);
            } else if (intent.getAction().equals(XG_ENTER_GAME)) {
                // Copies the uid, role id, zone id and server id from the broadcast into the
                // shared role info, then queries purchases. A missing extra is stored as null.
                String uid = intent.getStringExtra("uid");
                String roleId = intent.getStringExtra("roleId");
                String zoneId = intent.getStringExtra("zoneId");
                String serverId = intent.getStringExtra("serverId");
                currentRoleInfo.setUid(uid);
                currentRoleInfo.setRoleId(roleId);
                currentRoleInfo.setZoneId(zoneId);
                currentRoleInfo.setServerId(serverId);
                mBillingUtil.queryPurchases();
            } else {
                // Reached for the bind-success and both refuse actions. Each reruns the whole
                // order and purchase chain with the stored pay data.
                doPay(mActivity, mPayInfo, mPayCallBack);
            }
        }
    }


    /**
     * Sends the pay-begin trace with no status and no extra params. Any Throwable is swallowed so
     * reporting never interrupts a pay.
     */
    public static void reportPayBegin(){
        try {
            XGReporter.getInstance().xgTrace(ACTION_PAY_BEGIN, "", "", "recharge",null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //2 取消- Cancelled
    public static void reportPayCancel(PayInfo payInfo,PayResult payResult){
        // The extra params carry the server trade number and the amount from the pay info, next to
        // the full pay result JSON.
        try {
            JSONObject additionalParam = new JSONObject();
            additionalParam.put("trade_no", payResult.getXgTradeNo());
            additionalParam.put("paid_amount", payInfo.getPayAmount());

            XGReporter.getInstance().xgTrace(ACTION_PAY_RESULT, "2",
                    payResult.toJson(), "recharge", additionalParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //1 失败 - Failed
    public static void reportPayFailed(PayInfo payInfo,PayResult payResult){
        // Adds the channel code, which holds the Play response code, to the trade number and
        // amount that the other result reports send.
        try {
            JSONObject additionalParam = new JSONObject();
            additionalParam.put("trade_no", payResult.getXgTradeNo());
            additionalParam.put("paid_amount", payInfo.getPayAmount());
            additionalParam.put("code",payResult.getChannelCode());

            XGReporter.getInstance().xgTrace(ACTION_PAY_RESULT, "1",
                    payResult.toJson(), "recharge", additionalParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //0 成功 - Completed
    public static void reportPaySuccess(PayInfo payInfo,PayResult payResult){
        // Sent with status "0" from the success handler, once per successful update rather than
        // once per purchase.
        try {
            JSONObject additionalParam = new JSONObject();
            additionalParam.put("trade_no", payResult.getXgTradeNo());
            additionalParam.put("paid_amount", payInfo.getPayAmount());

            XGReporter.getInstance().xgTrace(ACTION_PAY_RESULT, "0",
                    payResult.toJson(), "recharge", additionalParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null only from the first onResume until onDestroy. It is package-private and shared by
     * both of those methods.
     */
    BroadcastReceiver xgGoogleBroadcastReceiver;
}
