/*
 * Wraps a Play Billing client for one activity. The constructor builds the client and connects at
 * once, calling the listener's onConnected on success. Product details from querySkuDetails are
 * cached in skuDetailsMap, which the price and type lookups read under the map's lock, and
 * purchase launches the store flow for a cached product. Results arrive through
 * onPurchasesUpdated, which queryPurchases and queryPurchasesAsync also feed through
 * processPurchases. Each completed purchase is acknowledged if it is a subscription and consumed
 * otherwise, then reported to the listener and to attribution tracking. executeWhenReady
 * reconnects on demand before any query or consume.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import event.PurchaseEvent;
import strings.StringDecoder;

// Billing逻辑管理
public class BillingClientWrapper implements PurchasesUpdatedListener {

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * responseState holds this value until setup reports; isReady stays false until setup returns
     * 0.
     */
    public static final int UNSET_RESPONSE = -1;
    private static final String LABEL = StringDecoder.decode(new byte[]{}, "");
    private final Activity mActivity;
    private final PurchaseListener listener;

    private BillingClient billingClient;

    /**
     * Maps sku to details. Only querySkuDetails fills it; entries are replaced but never removed.
     * Every access locks on the map itself.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Holds purchases confirmed by the acknowledge and consume callbacks. processPurchases clears
     * it whenever it replays a successful result.
     */
    private final Set<Purchase> purchasedSet = new HashSet<>();
    /**
     * Holds the last setup response code. It is written after the success runnable has run, so on
     * the first connection isReady is still false inside onConnected.
     */
    private int responseState = UNSET_RESPONSE;
    /**
     * Holds the purchase tokens already passed to consume, and is created lazily. Entries are
     * never removed, so consume asks the client at most once per token for the life of this
     * wrapper. handlePurchase consumes directly and does not check this set.
     */
    private Set<String> pendingSkus;

    /**
     * True between a successful setup and a disconnect. executeWhenReady reads it to decide
     * whether to reconnect first.
     */
    private boolean connected;


    public interface ResponseCallback {
        /**
         * @param code 响应码
         */
        void onResult(int code);
    }

    public interface PurchaseListener {

        void onPurchaseUpdated(Purchase purchases);

        /**
         * 购买请求的结果
         *
         * @param code response code
         */
        void onResponseCode(int code);

        /**
         * 消费请求的结果
         *
         * @param code 响应码
         */
        void onConsumed(String purchaseToken, int code);

        /**
         * 成功连接到 Billing
         */
        void onConnected();
    }

    public BillingClientWrapper(Activity activity, PurchaseListener listener) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        this.mActivity = activity;
        this.listener = listener;
        // The wrapper itself is the purchases listener. Pending purchases are enabled, so
        // purchases in state 2 also reach onPurchasesUpdated, where handlePurchase skips them.
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(BillingClientWrapper.this)
                .build();
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        // If this first setup fails, nothing retries until a later executeWhenReady call starts a
        // new connection; onConnected is not called in that case.
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

    /**
     * Depends only on the latest setup code. A later disconnect clears connected but leaves this
     * unchanged.
     */
    boolean isReady() {
        return responseState == 0;
    }

    /**
     * 获取商品价格
     *
     * @param sku 商品 id
     * @return 价格，未查询到时为空字符串
     */
    public String getPrice(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails item = skuDetailsMap.get(sku);
                if (item != null)
                    return item.getPrice();
            }
        }
        return "";
    }

    public String getDescription(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails item = skuDetailsMap.get(sku);
                if (item != null)
                    return item.getDescription();
            }
        }
        return "";
    }

    /**
     * Unlike the other getters this can return null. trackPurchase relies on that to skip
     * purchases that have no cached details.
     */
    public SkuDetails getSkuDetails(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return skuDetailsMap.get(sku);
            }
        }
        return null;
    }

    /**
     * 获取商品价格（微单位），未查询到时为0
     */
    public long getPriceAmountMicros(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails item = skuDetailsMap.get(sku);
                if (item != null)
                    return item.getPriceAmountMicros();
            }
        }
        return 0;
    }

    /**
     * 获取商品的货币代码，未查询到时为空字符串
     */
    public String getPriceCurrencyCode(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                SkuDetails item = skuDetailsMap.get(sku);
                if (item != null)
                    return item.getPriceCurrencyCode();
            }
        }
        return "";
    }

    /**
     * 购买商品响应回调
     *
     * @param responseCode 响应结果
     * @param purchases    购买项目的列表，没有购买时为 null
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
        // Every result, including cancels and errors, goes first to listener.onResponseCode. Only
        // code 0 with a non-null list goes on to handlePurchase, one purchase at a time.
        int code = responseCode.getResponseCode();
        listener.onResponseCode(code);
        if (code == 0 && purchases != null) {
            for (Purchase item : purchases) {
                handlePurchase(item);
            }
        } else if (code == 1) {
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            Toast.makeText(mActivity, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + code + responseCode.getDebugMessage());
        }
    }

    /**
     * 为已查询到详情的商品发起支付
     *
     * @return true:支付请求成功发送
     */
    public boolean purchase(String sku) {
        // The map lock is held while the flow launches. A sku with no cached details returns false
        // without touching the client.
        synchronized (skuDetailsMap) {
            if (!skuDetailsMap.containsKey(sku)) {
                return false;
            }
            SkuDetails item = skuDetailsMap.get(sku);
            return purchase(item);
        }
    }

    /**
     * 支付
     *
     * @return true:支付授权请求成功发送
     */
    public boolean purchase(SkuDetails item) {
        // Returns false until setup has reported 0; unlike the queries, a launch is not deferred
        // until connected. A true result only means the flow started, and the outcome arrives
        // later at onPurchasesUpdated.
        if (!isReady())
            return false;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(item)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(mActivity, params);
        return responseCode.getResponseCode() == 0;
    }

    public Context getContext() {
        return mActivity;
    }

    public void destroy() {
        Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Ends the connection only when the client reports ready, and clears the reference only in
        // that case.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * 向 Google Play 查询所有相关商品的信息。
     *
     * @param queryCallback 查询结果回调
     */
    public void querySkuDetails(final String skuType, final List<String> skus, final SkuDetailsResponseListener queryCallback) {
        // Runs the query now if connected, or else after a new connection succeeds. If that
        // connection fails, neither the query nor queryCallback ever runs.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
                        .setSkusList(skus).setType(skuType);
                // 获取商品信息
                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new SkuDetailsResponseListener() {

                            @Override
                            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                                // Only a successful, non-null list updates the cache. The caller's
                                // callback always receives the raw result, failures included.
                                if (responseCode.getResponseCode() == 0 && skuDetailsList != null) {
                                    synchronized (skuDetailsMap) {
                                        for (SkuDetails details : skuDetailsList) {
                                            Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + details);
                                            skuDetailsMap.put(details.getSku(), details);
                                        }
                                    }
                                }
                                queryCallback.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * 消费商品，同一个 token 只请求一次，结果通过 listener.onConsumed 回调
     */
    public void consume(final String purchaseToken, String sku) {
        // The duplicate check is skipped on the very first call, when the set is created. The
        // token is recorded before the client is asked, so a repeat call with the same token
        // returns at once even if the first consume failed.
        if (pendingSkus == null)
            pendingSkus = new HashSet<>();
        else if (pendingSkus.contains(purchaseToken)){
            Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        pendingSkus.add(purchaseToken);
        final ConsumeResponseListener callback = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseCode, String outToken) {
                // Reports whatever code the client returned, success or not, together with the
                // token the client echoes back.
                listener.onConsumed(outToken, responseCode.getResponseCode());
            }
        };

        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchaseToken);
                billingClient.consumeAsync(builder.build(), callback);
            }
        });
    }

    /**
     * @return BillingResponse
     */
    public int getResponseState() {
        return responseState;
    }

    /**
     * 批准购买
     */
    private void handlePurchase(final Purchase purchase) {
        PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.appId = BillingState.appId;
        purchaseEvent.sku = purchase.getSku();
        Logger.debug(TAG, String.format(
                StringDecoder.decode(new byte[]{}, ""),
                purchase.getPackageName(), purchase.getPurchaseState(), purchase.getOriginalJson()));

        // 交易状态，1已付款，2待定
        if (purchase.getPurchaseState() != 1 ){ // 非PURCHASED状态
            // OnResponseCode已经提示
            return;
        }

        // A purchase that reaches this point has state 1. Subscriptions are acknowledged; anything
        // else is consumed so that it can be bought again.
        if (isSubscription(purchase)) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
                            // Runs whatever the acknowledge result code is, so the purchase is
                            // recorded and reported in every case. Tracking additionally requires
                            // a non-empty order id.
                            purchasedSet.add(purchase);
                            listener.onPurchaseUpdated(purchase);
                            // 有订单号时上报购买事件
                            if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
                                trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                            }
                        }
                    });
        } else {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult responseCode, String outToken) {
                    // A consumed purchase is recorded, reported and tracked only on code 0; after
                    // a failed consume the listener hears nothing more.
                    if (responseCode.getResponseCode() == 0) {
                        purchasedSet.add(purchase);
                        listener.onPurchaseUpdated(purchase);
                        trackPurchase(purchase, StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            });
        }
        // This log line runs as soon as the asynchronous calls have been started, before either
        // callback has run.
        Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "")
                + purchase
                + StringDecoder.decode(new byte[]{}, "")
                + purchase.getSignature() + purchase.isAcknowledged());
    }

    /**
     * Uses the cached type when details exist for the sku, and otherwise a prefix check on the
     * sku. The lock covers both reads.
     */
    public boolean isSubscription(Purchase purchase) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(purchase.getSku())) {
                return TextUtils.equals(skuDetailsMap.get(purchase.getSku()).getType(), StringDecoder.decode(new byte[]{}, ""));
            }
            // 未查询到商品详情时按 sku 前缀判断
            return purchase.getSku().startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * 商品是否为订阅商品
     *
     * @return true为订阅商品
     */
    public boolean isSubscriptionSku(String sku) {
        // Applies the same rule as isSubscription, but takes the sku directly.
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return TextUtils.equals(skuDetailsMap.get(sku).getType(), StringDecoder.decode(new byte[]{}, ""));
            }
            // 未查询到商品详情时按 sku 前缀判断
            return sku.startsWith(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Replays a successful result through onPurchasesUpdated as a synthetic code 0. Restored
     * purchases therefore take the same acknowledge or consume path as new ones, and the listener
     * also receives onResponseCode(0).
     */
    private void processPurchases(Purchase.PurchasesResult purchasesResult) {
        if (billingClient != null && purchasesResult.getResponseCode() == 0) {
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, ""));
            purchasedSet.clear();
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(0);
            onPurchasesUpdated(builder.build(), purchasesResult.getPurchasesList());
            return;
        }
        Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + purchasesResult.getResponseCode() + StringDecoder.decode(new byte[]{}, ""));
    }

    public boolean isSubscriptionSupported() {
        // Asks the client on every call, so it needs a connected client. Its callers here ensure
        // that by running inside executeWhenReady.
        BillingResult billingResult = billingClient.isFeatureSupported(StringDecoder.decode(new byte[]{}, ""));
        if (billingResult.getResponseCode() != 0)
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + billingResult.getResponseCode());
        return billingResult.getResponseCode() == 0;
    }

    public void queryPurchases() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // This is the client's synchronous query for one purchase type; the time the query
                // took is logged.
                Purchase.PurchasesResult res = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")
                        + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                if (isSubscriptionSupported()) {
                    Purchase.PurchasesResult resultSubs = billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
                    Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - time) + StringDecoder.decode(new byte[]{}, ""));
                    Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + resultSubs.getResponseCode()
                            + StringDecoder.decode(new byte[]{}, "") + resultSubs.getPurchasesList().size());
                    // Subscription purchases are appended to the first list only when their query
                    // succeeds, so a single processPurchases call handles both. processPurchases
                    // checks only the first result's code, so subscriptions found after a failed
                    // first query are dropped along with it.
                    if (resultSubs.getResponseCode() == 0)
                        res.getPurchasesList().addAll(resultSubs.getPurchasesList());
                    else {
                        Logger.error(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                } else {
                    if (res.getResponseCode() == 0)
                        Logger.verbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    else {
                        Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + res.getResponseCode());
                    }
                }
                processPurchases(res);
            }
        });
    }

    public  void queryPurchasesAsync(final String skuType) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // For the one sku type compared here, the method returns without querying and
                // without any callback when isSubscriptionSupported is false.
                if (skuType.equals(StringDecoder.decode(new byte[]{}, "")) && !isSubscriptionSupported())
                    return;
                // History records are rebuilt into Purchase objects from their JSON and signature
                // and sent through processPurchases. Past purchases thus get the same acknowledge
                // or consume handling, and purchasedSet is cleared as well.
                billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> list) {
                        // Any exception while rebuilding, such as malformed JSON rejected by the
                        // Purchase constructor, is printed and the whole batch is dropped.
                        try {
                            if (responseCode.getResponseCode() == 0) {
                                List<Purchase> items = new ArrayList<>();

                                for (PurchaseHistoryRecord record : list) {
                                    Purchase item = new Purchase(record.getOriginalJson(), record.getSignature());
                                    items.add(item);
                                }
                                Purchase.PurchasesResult result = new Purchase.PurchasesResult(responseCode, items);
                                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + responseCode + StringDecoder.decode(new byte[]{}, "") + result.getPurchasesList());

                                processPurchases(result);
                            } else
                                Log.d(StringDecoder.decode(new byte[]{}, ""), String.format(StringDecoder.decode(new byte[]{}, ""), responseCode.getResponseCode(), responseCode.getDebugMessage()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void startConnection(final Runnable successRunnable) {
        // 启动设置。连接建立成功后执行 successRunnable。
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResp) {
                int responseCode = billingResp.getResponseCode();
                Logger.debug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + responseCode);
                if (responseCode == 0) {
                    // On failure connected keeps its previous value and the runnable is dropped.
                    // responseState takes the code in either case.
                    connected = true;
                    if (successRunnable != null)
                        successRunnable.run();
                }
                responseState = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 连接断开，下次执行任务时重新连接
                connected = false;
            }
        });
    }

    /**
     * Every call that needs a connection goes through here. Each call made while disconnected
     * starts its own connection, so several waiting tasks mean several startConnection calls.
     */
    private void executeWhenReady(Runnable task) {
        if (connected) {
            task.run();
        } else
            startConnection(task);
    }

    private void trackPurchase(Purchase purchase, String skuType) {
        if (purchase == null)
            return;

        // Tracking needs the cached details for price and currency; without them nothing is
        // reported.
        SkuDetails details = getSkuDetails(purchase.getSku());
        if (details == null) return;

        String eventName = StringDecoder.decode(new byte[]{}, "");
        if (TextUtils.equals(skuType, StringDecoder.decode(new byte[]{}, "")))
            eventName = StringDecoder.decode(new byte[]{}, "");
        // Converts micros to units: for example, 1990000 micros gives 1.99.
        double price = details.getPriceAmountMicros() / 1000000.0;
        String currency = details.getPriceCurrencyCode();
        String transactionId = purchase.getOrderId();
        try {
            // Failures in either tracker are printed and ignored, so tracking never breaks the
            // purchase callback that called it.
            com.appsflyer.AttributionTracker.logPurchase(eventName, price, currency, transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The second tracker is found by reflection at run time, so a build without that class
            // only prints a ClassNotFoundException. It is invoked as a static method with the
            // application context, the event name and a text built from price, currency and
            // micros. BillingState.activity must be set; otherwise the resulting
            // NullPointerException lands in the last catch.
            Class clz = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method method = clz.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);
            method.invoke(null, BillingState.activity.getApplicationContext(), eventName, details.getPrice() + StringDecoder.decode(new byte[]{}, "") + currency + StringDecoder.decode(new byte[]{}, "") + details.getPriceAmountMicros());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
