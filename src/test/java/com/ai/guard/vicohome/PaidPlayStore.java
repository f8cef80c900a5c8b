/*
 * Offers a billing client that can be swapped into either of the app's Google Play paths by
 * reflection. forPlanScreen or forPayManager records the replaced client in static fields, and
 * restore() puts it back. The replaced object itself becomes the listener that receives purchase
 * updates. Each answer is posted to the main looper, so it arrives only when the test runs that
 * looper, as asynchronous billing answers would. Purchases flow from launchBillingFlow into sold
 * and held, and leave held when consumed or acknowledged. The public lists let tests check each of
 * these steps.
 */
package com.ai.guard.vicohome;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.a4x.paymentcore.PayManager;
import com.ai.guard.vicohome.manager.GooglePayHelper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests only: a Google Play billing answer that says "paid". Under Robolectric the served billing
 * library finds no Play store and answers "billing unavailable"; a test that needs the paid branch
 * puts this client in place of the app's (GooglePayHelper's, and the paymentcore Google executor's)
 * and takes it out again with restore(). The store sells the products of its catalogue, completes
 * every purchase the app opens, and holds each purchase until the app consumes or acknowledges it.
 */
public final class PaidPlayStore extends BillingClient {
    /**
     * Every answer this store gives carries this code.
     */
    private static final int OK = BillingClient.BillingResponseCode.OK;

    /**
     * Callbacks are posted here, not called inline, so they reach the app only when the test idles
     * the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The object whose client was replaced; launchBillingFlow reports new purchases to it.
     */
    private final PurchasesUpdatedListener listener;
    /** productId -> subscription */
    private final Map<String, Boolean> catalogue = new LinkedHashMap<>();
    /**
     * Purchases not yet consumed or acknowledged; queryPurchasesAsync answers from this list.
     */
    public final List<Purchase> held = new ArrayList<>();
    /**
     * Purchase tokens in the order consumeAsync received them.
     */
    public final List<String> consumed = new ArrayList<>();
    /**
     * Purchase tokens in the order acknowledgePurchase received them.
     */
    public final List<String> acknowledged = new ArrayList<>();
    /**
     * Only purchases made through launchBillingFlow, kept even after they are settled;
     * holdPurchase ones never appear here.
     */
    public final List<Purchase> sold = new ArrayList<>();
    /**
     * Set by startConnection and cleared by endConnection; isReady and getConnectionState report
     * it.
     */
    private boolean ready;
    /**
     * The last catalogue product named in a SKU details query; launchBillingFlow buys it when its
     * params carry no product details.
     */
    private String lastSku;
    /**
     * Shared by order ids and tokens, so the first purchase is order "GPA.0000-1" with token
     * "play-token-1", and the second gets 2.
     */
    private int nextToken = 1;

    /**
     * The store and the original client for each target are kept apart, so restore() can put back
     * each one that was replaced.
     */
    private static PaidPlayStore helperStore;
    private static Object helperOld;
    private static PaidPlayStore executorStore;
    private static Object executorOld;

    private PaidPlayStore(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The store sells these products (subscriptions when sub). */
    public PaidPlayStore sells(String productId, boolean sub) {
        // A repeated id just updates its subscription flag; insertion order is the order
        // queryProductDetailsAsync lists products.
        catalogue.put(productId, sub);
        return this;
    }

    /** Puts a paid store under GooglePayHelper (the plan screen's Google purchases). */
    public static PaidPlayStore forPlanScreen() throws Exception {
        // The helper is also passed as the store's listener, so its own purchase handling receives
        // the purchases.
        GooglePayHelper helper = GooglePayHelper.getInstance();
        Field f = GooglePayHelper.class.getDeclaredField("mBillingClient");
        f.setAccessible(true);
        helperOld = f.get(helper);
        helperStore = new PaidPlayStore(helper);
        f.set(helper, helperStore);
        return helperStore;
    }

    /** Puts a paid store under the paymentcore Google executor (PayManager's Google side). */
    public static PaidPlayStore forPayManager() throws Exception {
        Object executor = googleExecutor();
        Field f = executor.getClass().getDeclaredField("billingClient");
        f.setAccessible(true);
        executorOld = f.get(executor);
        // The executor must itself be the purchase listener, or this cast fails.
        executorStore = new PaidPlayStore((PurchasesUpdatedListener) executor);
        f.set(executor, executorStore);
        return executorStore;
    }

    private static Object googleExecutor() throws Exception {
        Field lazy = PayManager.class.getDeclaredField("payerImplGoogle$delegate");
        lazy.setAccessible(true);
        // The field holds a kotlin.Lazy, and getValue() gives the executor, creating it on first
        // use.
        return ((kotlin.Lazy<?>) lazy.get(PayManager.Companion.get())).getValue();
    }

    /** Gives the app its own billing clients back. */
    public static void restore() throws Exception {
        // Each target is restored only if it was replaced, and its store is then cleared, so
        // calling restore() again does nothing.
        if (helperStore != null) {
            Field f = GooglePayHelper.class.getDeclaredField("mBillingClient");
            f.setAccessible(true);
            f.set(GooglePayHelper.getInstance(), helperOld);
            helperStore = null;
        }
        if (executorStore != null) {
            Object executor = googleExecutor();
            Field f = executor.getClass().getDeclaredField("billingClient");
            f.setAccessible(true);
            f.set(executor, executorOld);
            executorStore = null;
        }
    }

    /** A purchase the store completed earlier that the app has not settled yet. */
    public Purchase holdPurchase(String productId) throws Exception {
        // Goes into held but not sold, as a purchase from an earlier session that the app should
        // find and settle.
        Purchase p = purchase(productId);
        held.add(p);
        return p;
    }

    /** The token the store gives the next purchase. */
    public String nextToken() {
        // Only peeks without advancing, so after two purchases this returns "play-token-3", the
        // token of the next one.
        return "play-token-" + nextToken;
    }

    private Purchase purchase(String productId) throws Exception {
        int n = nextToken++;
        // A product not in the catalogue counts as a one-time product.
        boolean sub = Boolean.TRUE.equals(catalogue.get(productId));
        // The purchase is purchased (state 0) and unacknowledged, and it auto-renews only for
        // subscriptions.
        String json = "{\"orderId\":\"GPA.0000-" + n + "\",\"packageName\":\"com.ai.guard.vicohome\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"play-token-" + n + "\",\"quantity\":1,"
                + "\"autoRenewing\":" + sub + ",\"acknowledged\":false}";
        return new Purchase(json, "signature");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener l) {
        // The connection counts as ready at once, but the setup callback waits for the main
        // looper.
        ready = true;
        main.post(() -> l.onBillingSetupFinished(result(OK)));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getConnectionState() {
        return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        // Names outside the catalogue are dropped, and lastSku ends as the last matching name; a
        // query for [a, b] with both sold leaves b.
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                lastSku = sku;
                try {
                    list.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                            + "\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"Plan\"}"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> l.onSkuDetailsResponse(result(OK), list));
    }

    /** Answers every product of the catalogue, whatever the query names. */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : catalogue.entrySet()) {
            list.add(details(e.getKey(), e.getValue()));
        }
        main.post(() -> l.onProductDetailsResponse(result(OK), list));
    }

    /**
     * Subscriptions get one offer with a single monthly pricing phase, and one-time products get a
     * one-time offer; the constructor taking JSON is not public, so it is called by reflection.
     */
    private static ProductDetails details(String id, boolean sub) {
        String price = "{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"";
        String json = "{\"productId\":\"" + id + "\",\"type\":\"" + (sub ? "subs" : "inapp") + "\",\"title\":\"Plan\",\"name\":\"Plan\",\"description\":\"\","
                + (sub ? "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-" + id + "\",\"basePlanId\":\"base\",\"offerTags\":[],"
                + "\"pricingPhases\":[" + price + ",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}"
                : "\"oneTimePurchaseOfferDetails\":" + price + "}}");
        try {
            Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return c.newInstance(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user pays: the store reports the purchase of the product the app opened it for. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Details from product-based launches take precedence over lastSku.
        String productId = lastSku;
        // billing 5.1.0: zzf() holds the ProductDetailsParams of a launch made with ProductDetails
        List<?> detailsParams = params.zzf();
        if (detailsParams != null && !detailsParams.isEmpty()) {
            // Only the first product of the launch is bought.
            productId = ((BillingFlowParams.ProductDetailsParams) detailsParams.get(0)).zza().getProductId();
        }
        try {
            Purchase p = purchase(productId);
            sold.add(p);
            held.add(p);
            // The purchase is recorded before the listener hears of it, so the app's handling
            // already finds it in held.
            main.post(() -> listener.onPurchasesUpdated(result(OK), java.util.Collections.singletonList(p)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The launch reports OK at once, before the posted purchase update arrives.
        return result(OK);
    }

    /** The held purchases of the type asked for (billing 5.1.0: zza() is the params' product type). */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.zza(), l);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : held) {
            // A held purchase is listed when its subscription flag matches whether SUBS was asked
            // for; a held "monthly" subscription comes back for subs but not for inapp.
            if (Boolean.TRUE.equals(catalogue.get(p.getProducts().get(0))) == ProductType.SUBS.equals(skuType)) {
                list.add(p);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(OK), list));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        // The token is recorded even when no held purchase has it, and every held purchase with
        // that token is removed.
        consumed.add(params.getPurchaseToken());
        held.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> l.onConsumeResponse(result(OK), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        // Acknowledging settles the purchase just as consuming does, taking it out of held.
        acknowledged.add(params.getPurchaseToken());
        held.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> l.onAcknowledgePurchaseResponse(result(OK)));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported.
        return result(OK);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        return result(OK);
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        // The purchase history is always empty, whatever was sold.
        main.post(() -> l.onPurchaseHistoryResponse(result(OK), new ArrayList<>()));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        // The null cast selects the params overload, so both history queries give the same empty
        // answer.
        queryPurchaseHistoryAsync((QueryPurchaseHistoryParams) null, l);
    }
}
