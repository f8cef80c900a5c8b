package com.ai.guard.vicohome.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ai.addx.model.payment.AddxPayState;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.viewmodel.PayViewModel;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.belvovia.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play billing for the plan screen (CloudSaveFragment over PayViewModel). The steps of a
 * purchase are posted to PayViewModel.mPayResultState as pay type 3 with these states:
 * 10 the product is known to Google (PayViewModel then asks the cloud for an order and calls
 * buyProduct), 11 Google does not know the product, 14 the purchase screen opens, 15 Google
 * reports the purchase (PayViewModel then has the cloud verify it), 0 cancelled, 12 already
 * owned, 3 failed, 13 Google Play could not be used. A Google failure is also handed to the
 * CallBack as its billing response code. Nothing here grants a plan: only the cloud does, after it
 * has verified the purchase.
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayHelper";
    private static volatile GooglePayHelper sInstance;

    /** The product the last query found; bought by buyProduct. */
    public SkuDetails mGoogleProductDetail;
    /** The purchase Google last reported. */
    public Purchase mPurchase;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private CallBack mCallBack;
    /** Purchases Google holds that are not settled yet (from the last query), until taken. */
    private ArrayList<Purchase> mLocalPurchases;

    /** Told of a Google failure, with its billing response code. */
    public interface CallBack {
        void onTrack(int code);
    }

    /** Told how acknowledging a purchase ended: 1 acknowledged, 0 not. */
    public interface HandleCallBack {
        void onStateChange(int newState);
    }

    private GooglePayHelper() {
    }

    public static GooglePayHelper getInstance() {
        if (sInstance == null) {
            synchronized (GooglePayHelper.class) {
                if (sInstance == null) {
                    sInstance = new GooglePayHelper();
                }
            }
        }
        return sInstance;
    }

    private synchronized BillingClient client() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(MyApp.getInstance())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        return mBillingClient;
    }

    /** Runs onReady on the main thread once the client is connected, else onFail with the code. */
    private void connect(Runnable onReady, CallBack onFail) {
        BillingClient client = client();
        if (client.isReady()) {
            onReady.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtils.d(TAG, "billing setup finished: " + result.getResponseCode());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mHandler.post(onReady);
                } else {
                    mHandler.post(() -> onFail.onTrack(result.getResponseCode()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "billing service disconnected");
            }
        });
    }

    public void startPayByProductId(String productId, CallBack callBack) {
        startPay(productId, BillingClient.SkuType.INAPP, callBack);
    }

    public void startSubscriptionByProductId(String productId, CallBack callBack) {
        startPay(productId, BillingClient.SkuType.SUBS, callBack);
    }

    private void startPay(String productId, String skuType, CallBack callBack) {
        mCallBack = callBack;
        connect(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(productId))
                    .setType(skuType)
                    .build();
            client().querySkuDetailsAsync(params, (result, list) -> mHandler.post(() -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(result.getResponseCode());
                    return;
                }
                if (list == null || list.isEmpty()) {
                    postState(11, "google_no_product", productId);
                    return;
                }
                mGoogleProductDetail = list.get(0);
                postState(10, null, mGoogleProductDetail.getOriginalJson());
            }));
        }, this::fail);
    }

    /** Opens Google's purchase screen for the product (after the cloud made an order for it). */
    public void buyProduct(Activity activity, SkuDetails productDetail) {
        postState(14, null, productDetail.getOriginalJson());
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(productDetail).build();
        BillingResult result = client().launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            postState(3, "google_code_" + result.getResponseCode(), productDetail.getOriginalJson());
            if (mCallBack != null) {
                mCallBack.onTrack(result.getResponseCode());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        LogUtils.d(TAG, "purchases updated: " + code);
        mHandler.post(() -> {
            if (code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                mPurchase = purchases.get(0);
                postState(15, null, mPurchase.getOriginalJson());
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                postState(0, "google_code_" + code, null);
            } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                postState(12, "google_code_" + code, null);
            } else {
                postState(3, "google_code_" + code, null);
                if (mCallBack != null) {
                    mCallBack.onTrack(code);
                }
            }
        });
    }

    private void fail(int code) {
        postState(13, "google_code_" + code, null);
        if (mCallBack != null) {
            mCallBack.onTrack(code);
        }
    }

    private void postState(int state, String errorInfo, String orderInfo) {
        AddxPayState payState = new AddxPayState(3);
        payState.productId = PayViewModel.buyingProductId;
        payState.payState = state;
        payState.errorInfo = errorInfo;
        payState.orderInfo = orderInfo;
        PayViewModel.mPayResultState.setValue(payState);
    }

    /**
     * The purchases Google holds that are not settled yet: one-time products not consumed and
     * subscriptions not acknowledged. Null while they are not known; the query then starts and
     * onQueried is run once it has finished, after which this returns them (once). Without Google
     * Play there are none.
     */
    public ArrayList<Purchase> queryPurchaseList(Runnable onQueried) {
        if (mLocalPurchases != null) {
            ArrayList<Purchase> purchases = mLocalPurchases;
            mLocalPurchases = null;
            return purchases;
        }
        connect(() -> queryPurchases(BillingClient.ProductType.INAPP, new ArrayList<>(), inApp ->
                queryPurchases(BillingClient.ProductType.SUBS, inApp, all -> {
                    mLocalPurchases = all;
                    onQueried.run();
                })), code -> {
            mLocalPurchases = new ArrayList<>();
            onQueried.run();
        });
        return null;
    }

    private interface PurchasesResult {
        void onResult(ArrayList<Purchase> purchases);
    }

    private void queryPurchases(String type, ArrayList<Purchase> into, PurchasesResult next) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(type).build();
        client().queryPurchasesAsync(params, (result, list) -> mHandler.post(() -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    if (BillingClient.ProductType.INAPP.equals(type) || !purchase.isAcknowledged()) {
                        into.add(purchase);
                    }
                }
            }
            next.onResult(into);
        }));
    }

    /** Acknowledges a purchase the cloud has verified. */
    public void localHandlePurchase(Purchase purchase, HandleCallBack callBack) {
        connect(() -> client().acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> mHandler.post(() -> callBack.onStateChange(
                        result.getResponseCode() == BillingClient.BillingResponseCode.OK ? 1 : 0))),
                code -> callBack.onStateChange(0));
    }

    /** Consumes a one-time purchase the cloud has verified, so the product can be bought again. */
    public void consumePurchase(Purchase purchase) {
        connect(() -> client().consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> LogUtils.d(TAG, "consume " + token + ": " + result.getResponseCode())),
                code -> LogUtils.d(TAG, "consume failed: " + code));
    }

    /** Ends the connection to Google Play; the next purchase connects again. */
    public synchronized void release() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mCallBack = null;
    }
}
