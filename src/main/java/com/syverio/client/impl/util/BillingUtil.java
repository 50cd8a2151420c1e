/*
 * Wraps one Google Play BillingClient behind a shared instance that is created on first use.
 * clientConnection must run first: it builds the client with this object as purchase listener,
 * stores the activity and the BillingUpdatesListener, and connects. Later requests are wrapped in
 * Runnables and passed to executeServiceRequest. These include acknowledge, consume, purchase
 * queries, product queries and purchase flows. executeServiceRequest runs a request at once when
 * the client is ready, or reconnects first and runs it only if setup succeeds. Results come back
 * on Billing library callbacks and go either to the stored BillingUpdatesListener or to the
 * listener each caller passes.
 */
package com.syverio.client.impl.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.syverio.client.impl.callback.QueryProductListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingUtil implements PurchasesUpdatedListener {
    /**
     * The null check is repeated inside the class lock, so callers that pass the outer check
     * together do not each construct an instance.
     */
    private static BillingUtil mBillingUtil;

    public static BillingUtil getInstance() {
        if (mBillingUtil == null) {
            synchronized (BillingUtil.class) {
                if (mBillingUtil == null) {
                    mBillingUtil = new BillingUtil();
                }
            }
        }
        return mBillingUtil;
    }


    final private List<Purchase> mPurchases = new ArrayList<Purchase>();

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private BillingClient mBillingClient;

    /**
     * Stays -1 until a setup attempt fails, when startServiceConnection stores that failure code;
     * a later successful setup does not reset it.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Tokens queued or consumed; a token whose consume failed is taken out again so that it can be
     * retried.
     */
    private Set<String> mTokensToBeConsumed;

    // Token of the last successfully acknowledged purchase
    private String oldPurchaseToken = "";

    /**
     * onConsumeFinished is fed by consumeAsync. onPurchasesUpdated is fed by the library's
     * purchase callback and by queryPurchases(). onBillingClientSetupFinished is fed by a
     * successful clientConnection.
     */
    public interface BillingUpdatesListener {
        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

        void onBillingClientSetupFinished();
    }

    /**
     * Set by clientConnection; the consume, purchase-update and setup callbacks all dereference
     * it, so it must be set before any of those results arrive.
     */
    private BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Activity from the latest clientConnection; launchBillingFlow shows the purchase screen on
     * it.
     */
    private Activity mActivity;

    /**
     * Acts only on purchases in the PURCHASED state that are not yet acknowledged. Pending or
     * already acknowledged purchases return at once with no callback and no log.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // Going through executeServiceRequest reconnects a dropped client first; if that
            // reconnect fails, the acknowledge is dropped and only the setup error is logged.
            executeServiceRequest(
                    new Runnable() {
                        @Override
                        public void run() {
                            mBillingClient.acknowledgePurchase(
                                    acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() != BillingClient
                                                    .BillingResponseCode.OK) {
                                                // On any non-OK code, the callback thread waits one
                                                // second and calls acknowledgePurchase again with
                                                // the same Purchase. Retries repeat until a response
                                                // is OK; an interrupt during the wait ends them with
                                                // nothing logged.
                                                try {
                                                    Thread.sleep(1000);
                                                    acknowledgePurchase(purchase);
                                                } catch (InterruptedException e) {

                                                }
                                            } else {
                                                oldPurchaseToken = purchase.getPurchaseToken();
                                                LogUtils.i("BillingUtil  oldPurchaseToken = " + oldPurchaseToken);
                                                LogUtils.i("acknowledgePurchase success");
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Asks the client directly, without executeServiceRequest. Only an OK code yields true; any
     * other code is logged and reported as false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogUtils.i("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The client is built only while the field is null, so repeat calls reuse it but replace the
     * stored listener and activity and start a new connection. After destroy drops the client, the
     * next call builds a fresh one. On setup failure no listener hears of it; only the error log
     * and the recorded code remain.
     */
    public void clientConnection(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        mBillingUpdatesListener = billingUpdatesListener;
        mActivity = activity;
        startServiceConnection(
                new Runnable() {
                    @Override
                    public void run() {
                        mBillingUpdatesListener.onBillingClientSetupFinished();
                    }
                }, null);
    }

    /**
     * A token that is queued or consumed already is skipped with no callback; a failed consume
     * frees its token for a retry. The first call only creates the set and then proceeds.
     */
    public void consumeAsync(ConsumeParams consumeParams) {

        // Example: the first call with token A creates the set and adds A. A second call for A
        // returns at once. If A's consume then fails, A is removed and a third call runs again.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            LogUtils.i("Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(consumeParams.getPurchaseToken());

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mTokensToBeConsumed.remove(consumeParams.getPurchaseToken());
                }
                // The listener hears every outcome, OK or not, after the token set is updated, so
                // it may retry from inside this callback.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, result);
            }
        };

        // If the reconnect here fails, the token stays in the set and no consume callback fires,
        // so later calls for that token are skipped.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Ends and drops the client only when it is connected. A client that exists but is not ready
     * is kept, and the next clientConnection reuses it.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Checks if billing is ready before executing the command; otherwise reconnects first.
     *
     * @param runnable request to execute once the BillingClient is ready
     */
    public void executeServiceRequest(Runnable runnable) {
        executeServiceRequest(runnable, null);
    }

    /**
     * @param setupFailListener when not null, hears a failed reconnect's code through QueryProductFailed
     */
    public void executeServiceRequest(Runnable runnable, QueryProductListener setupFailListener) {
        // Needs clientConnection to have built the client. Readiness is checked afresh on every
        // call, so a client that disconnected since the last request is reconnected here before
        // the request runs.
        if (mBillingClient.isReady()) {
            LogUtils.i("billingClient is ready");
            LogUtils.i("executeServiceRequest mBillingClient  " + mBillingClient);
            runnable.run();
        } else {  //如果mBillingClient未就绪则开始重连
            LogUtils.i("Start to reconnect Billing service because Service connection is disconnected");
            startServiceConnection(runnable, setupFailListener);
        }
    }

    /**
     * Called by the library after a purchase flow and by queryPurchases() with query results, so
     * the listener receives both through the same method. A null result stops here; a null
     * purchase list is passed on as it is.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            LogUtils.i("onPurchasesUpdated: null BillingResult");
            return;
        }
        LogUtils.i("onPurchasesUpdated , BillingResult.resopnseCode is  " + billingResult.getResponseCode());
        mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
    }

    /**
     * Queries one product of the given type. Unlike querySkuDetailsAsync, it calls the client
     * directly, so a disconnected client is not reconnected here. The listener may be null. OK
     * results go to QueryProductSuccess; other codes go to QueryProductFailed with the debug
     * message and are logged.
     */
    public void queryProductDetails(String productId, String billingType, final QueryProductListener listener) {
        String tipMessage = "querySkuDetailsAsync, productId: " + productId + " billingType = " + billingType;
        LogUtils.i(tipMessage);
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(billingType)
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        ProductDetailsResponseListener productDetailsResponseListener = (BillingResult billingResult, List<ProductDetails> productDetailsList) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    listener.QueryProductSuccess(productDetailsList);
                }
            } else {
                if (listener != null) {
                    listener.QueryProductFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                LogUtils.e("queryProductDetailsAsync error , error msg = " + billingResult.getDebugMessage() + " error code = " + billingResult.getResponseCode());
            }

        };

        mBillingClient.queryProductDetailsAsync(productDetailsParams, productDetailsResponseListener);


    }

    /**
     * Query in-app purchases and report the result to the listener
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only INAPP purchases are queried. The result is routed through
                // onPurchasesUpdated, so it reaches BillingUpdatesListener.onPurchasesUpdated the
                // same way a new purchase does.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
// PurchasesResponseListener implementation
                        (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases));
            }
        });
    }


    /**
     * Query purchases of the given type and pass them to the given listener.
     */
    public void queryPurchases(String type, PurchasesResponseListener purchasesResponseListener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Unlike the no-argument overload, results go to the caller's listener rather than
                // to BillingUpdatesListener, and the type string is passed straight to the
                // library.
                mBillingClient.queryPurchasesAsync(type, purchasesResponseListener);
            }
        });
    }

    /**
     * Query Google Play Billing for the details of the given products.
     */
    public void querySkuDetailsAsync(String productType,
                                     final List<String> productIdList,
                                     final ProductDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();

                // Builds one Product entry per id, all with the same type. This runs inside the
                // Runnable, so it is skipped entirely if a needed reconnect fails.
                for (String productId : productIdList) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build());
                }

                QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                mBillingClient.queryProductDetailsAsync(productDetailsParams, listener);
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Start a purchase or subscription flow for each of the given products
     *
     * @param billingType         product type; subscriptions use the first offer token
     * @param obfuscatedAccountId String representing the account on the developer's side
     * @param obfuscatedProfileId String representing the profile on the developer's side
     * @param productDetailsList  ProductDetails for the objects being purchased or subscribed to
     */
    public void startPurchaseFlow(String productId,
                                  final String billingType,
                                  final String obfuscatedAccountId,
                                  final String obfuscatedProfileId,
                                  final List<ProductDetails> productDetailsList) {

        // Each product gets its own Runnable and readiness check, so a list of two launches two
        // separate flows of one product each.
        for (ProductDetails productDetails : productDetailsList) {
            Runnable purchaseFlowRequest = () -> {
                String tipMessage = "Start launchBillingFlow, productDetails: " + productDetails.toString();
                LogUtils.i(tipMessage);

                BillingFlowParams.ProductDetailsParams productDetailsParams;

                if (BillingClient.ProductType.SUBS.equals(billingType)) {

                    // Subscriptions use the product's first offer, so a subscription product needs
                    // at least one offer for get(0) to succeed.
                    String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build();
                } else {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .build();


                // Launch the billing flow
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                // Only the launch result is logged here; the purchase outcome arrives later
                // through onPurchasesUpdated.
                LogUtils.i(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "launchBillingFlow success" : "launchBillingFlow failed， code = " + billingResult.getResponseCode() + " msg = " + billingResult.getDebugMessage());
            };
            executeServiceRequest(purchaseFlowRequest);

        }

    }

    /**
     * On OK the pending request runs. On any other code the code is recorded, the request is
     * dropped and setupFailListener, if any, is told. A disconnect is only logged; the next
     * executeServiceRequest reconnects because isReady is then false.
     */
    private void startServiceConnection(final Runnable executeOnSuccess, final QueryProductListener setupFailListener) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // executeOnSuccess is either a queued request from executeServiceRequest or
                    // the setup-finished notice from clientConnection.
                    executeOnSuccess.run();
                } else {
                    mBillingClientResponseCode = billingResult.getResponseCode();
                    LogUtils.e("BillingSetup error , error msg = " + billingResult.getDebugMessage() + " error code = " + billingResult.getResponseCode());
                    if (setupFailListener != null) {
                        setupFailListener.QueryProductFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.e("onBillingServiceDisconnected");
            }
        });
    }


}
