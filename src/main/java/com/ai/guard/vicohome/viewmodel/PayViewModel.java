/*
 * Runs in-app purchases of VIP plans through three channels (Alipay, WeChat Pay and Google Play
 * billing) and loads the VIP info, tier list and product descriptions shown around them. Each
 * channel asks the backend for an order, hands it to the payment SDK or to GooglePayHelper, then
 * has the backend confirm the result. Every payment outcome lands in the static mPayResultState as
 * an AddxPayState tagged with the static buyingProductId. WeChat needs getWeChatPayInfo before
 * getWeChatPayResult, and Google needs a start call, then getGooglePayOrder, then
 * refreshGooglePayInfoWhenLocalPaySuccess, because each step reads state the previous one left in
 * a field or in GooglePayHelper. A separate path re-uploads purchases Google Play still holds
 * locally and reports its progress through mLocalQueryState.
 */
package com.ai.guard.vicohome.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetStateChangeHelper;
import com.ai.addx.model.OrderEntry;
import com.ai.addx.model.PayResultAlipayEntry;
import com.ai.addx.model.PayResultWeChatPayEntry;
import com.ai.addx.model.payment.AddxPayState;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.AliPayResponse;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.GoogleOrderResponse;
import com.ai.addx.model.response.PayResultResponse;
import com.ai.addx.model.response.ProductDescReponse;
import com.ai.addx.model.response.TierListResponseV2;
import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.ObserveredLiveData;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxnet.ProgressSubscriber;
import com.ai.addxvideo.addxvideoplay.LiveHelper;
import com.ai.addxvideo.track.CountlyTrackManager;
import com.ai.addxvideo.track.other.TrackManager;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.PayResult;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.manager.GooglePayHelper;
import com.ai.guard.vicohome.manager.WeChatPayHelper;
import com.ai.guard.vicohome.utils.NodeUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers itself as a network state listener in the constructor so that a reconnect can reload
 * the VIP info; the listener is removed again in onCleared.
 */
public class PayViewModel extends RxViewModel implements NetStateChangeHelper.NetStateChangeListener {
    private static final String TAG = "PayViewModel";
    /**
     * Shared by every instance, this holds the last VIP info received from the server. It stays
     * null until the first successful getUserVipPlanInfo, and onNetConnected checks that null to
     * decide whether to fetch again.
     */
    public static MutableLiveData<UserVipResponse.DataBean> sUserInfo = new MutableLiveData<>();
    /**
     * Shared result channel for all three payment paths, also static. The payState set per branch
     * is 1 after the backend confirms payment, 0 on an Alipay cancel, 3 on a rejected or failed
     * verification, 4 when a result query returns a negative code, 6 when no order could be
     * created, and 16 when a Google upload returns a negative code.
     */
    public static MutableLiveData<AddxPayState> mPayResultState = new ObserveredLiveData<>() ;
    /**
     * Progress of the local purchase replay. It is LOADING with a null list while Google Play is
     * queried, LOADING with the remaining purchases while uploads run, and SUCCESS with null once
     * nothing is left or the query is skipped.
     */
    public MutableLiveData<Pair<State, ArrayList<Purchase>>> mLocalQueryState = new ObserveredLiveData<>() ;
    public MutableLiveData<ProductDescReponse.DataBean> mProductDescLiveData = new MutableLiveData<>() ;
    public MutableLiveData<Boolean> mGetFreeLiveData = new MutableLiveData<>() ;
    /**
     * Created in the constructor and filled only by getTierList.
     */
    public MutableLiveData<List<TierListResponseV2.DataBean.TierBean>> mTierListLiveData ;
    /**
     * Product id of the purchase in progress, written by every start method and copied into each
     * AddxPayState. Because it is static, a purchase started from another instance overwrites it.
     */
    public static String buyingProductId ;
    /**
     * Prepay id of the last WeChat order whose request reached the WeChat app. getWeChatPayResult
     * sends it as the trade number, so it stays null until such a request has been sent.
     */
    public String mWeChatPayTradeNum ;

    /**
     * Main-looper handler for the delayed retry and the spaced uploads of the local purchase
     * replay; clearing all of its callbacks is how those are cancelled.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public PayViewModel(@NonNull Application application) {
        super(application);
        // Resets the shared static result each time an instance is built, which also changes the
        // value any other live instance observes.
        mPayResultState.setValue(new AddxPayState(-1));
        mTierListLiveData = new MutableLiveData<>() ;
        NetStateChangeHelper.getInstance().addListener(this);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unregistering and clearing the handler keep reloads and queued purchase uploads from
        // running against a cleared view model; the GooglePayHelper singleton is released here as
        // well.
        NetStateChangeHelper.getInstance().removeListener(this);
        GooglePayHelper.getInstance().release();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the user's VIP info. A negative result code or missing data is ignored, and errors
     * are only logged, so in those cases sUserInfo keeps its old value.
     */
    public void getUserVipPlanInfo() {
        BaseEntry baseEntry = new BaseEntry() ;
        addSubscription(ApiClient.getInstance()
                .getUserVipInfo(baseEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userVipResponse -> {
                    if (userVipResponse.getResult() < 0) {
                        return;
                    }
                    if (userVipResponse.data == null) {
                        return;
                    }
                    // The vip and tierReceive flags are saved to shared preferences before the
                    // LiveData is set, so an observer of sUserInfo can already read them from
                    // preferences.
                    SharePreManager.getInstance(MyApp.getInstance()).setIsUserVip(userVipResponse.data.vip);
                    SharePreManager.getInstance(MyApp.getInstance()).setIsUserVipTierReceive(userVipResponse.data.tierReceive);
                    sUserInfo.setValue(userVipResponse.data);
                }, throwable -> {
                    LogUtils.e(TAG, "get user vip info failed", throwable);
                }));
    }

    /**
     * Loads the tier list. mTierListLiveData changes only for a non-negative result with data
     * present; errors go through HttpSubscriber's own handling before being logged.
     */
    public void getTierList() {
        BaseEntry baseEntry = new BaseEntry() ;
        addSubscription(ApiClient.getInstance()
                .getTierListV2(baseEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<TierListResponseV2>() {
                    @Override
                    public void doOnNext(TierListResponseV2 response) {
                        if (response.getResult() < 0) {
                            return;
                        }

                        if (response.getData() != null) {
                            mTierListLiveData.setValue(response.getData().getList());
                        }
                    }

                    @Override
                    public void doOnError(@NotNull Throwable e) {
                        super.doOnError(e);
                        LogUtils.e(TAG, "get user vip tier list info failed", e);
                    }
                }));
    }

    /**
     * Loads product descriptions by the same rule: a negative code or null data leaves
     * mProductDescLiveData unchanged, and errors are only logged.
     */
    public void getProductDesc() {
        BaseEntry baseEntry = new BaseEntry() ;
        addSubscription(ApiClient.getInstance()
                .getTierDesc(baseEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tierDescReponse -> {
                    if (tierDescReponse.getResult() < 0) {
                        return;
                    }

                    if (tierDescReponse.getData() != null) {
                        mProductDescLiveData.setValue(tierDescReponse.getData());
                    }
                }, throwable -> {
                    LogUtils.e(TAG, "get product desc list info failed", throwable);
                }));
    }

    /**
     * Runs the whole Alipay flow in one chain: create the order on the server, pay through the
     * Alipay SDK, then have the server verify the SDK's result. The order request and the flatMap
     * both run on the io scheduler because observeOn comes after them. That lets the blocking
     * payV2 call run off the main thread, while only the final subscriber runs on the main thread.
     */
    public void getAliPayPaymentInfo(Activity activity, int productId) {
        // The product id is stored before anything else, so the early failure branch and the final
        // outcome both report it.
        buyingProductId = productId + "" ;
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.setProductId(productId);
        LogUtils.d(TAG, JSON.toJSONString(orderEntry));
        // Carries the order string from the io-thread flatMap to the main-thread subscriber, which
        // records it as orderInfo in every verification outcome.
        AtomicReference<String> localOrderInfo = new AtomicReference<>() ;
        addSubscription(ApiClient.getInstance()
                .getAlipayOrder(orderEntry).flatMap((Func1<AliPayResponse, Observable<PayResultResponse>>)response -> {
                    AddxPayState payState = new AddxPayState(1) ;
                    payState.productId = buyingProductId ;
                    localOrderInfo.set(response.getData());
                    if (response.getResult() < 0) {
                        LogUtils.ef(TAG, "ali pay failed to get order info code = %s", response.getResult());
                        ToastUtils.showShort(R.string.network_error_our_server);
                        payState.payState = 6 ;
                        payState.errorDesc = "服务器错误:获取支付宝订单失败" + response.getResult();
                        payState.errorInfo = "server_code_" + response.getResult() ;
                        payState.orderInfo = response.getData();
                        // postValue rather than setValue, because this branch runs on the io
                        // thread.
                        mPayResultState.postValue(payState);
                        return null ;
                    }
                    PayTask alipay = new PayTask(activity);
                    // Blocking call into the Alipay SDK with the server-signed order string; the
                    // returned map is wrapped in PayResult to read its status, result and memo.
                    Map<String, String> result = alipay.payV2(response.getData(), true);
                    LogUtils.df(TAG, "alipay result %s", result.toString());
                    PayResult payResult = new PayResult(result);
                    // Status 6001 is handled as a user cancel, as the log says: it gives payState
                    // 0 and skips the server check. Every other status, failures included, goes on
                    // to server verification, so the server decides whether the payment succeeded.
                    if (TextUtils.equals("6001", payResult.getResultStatus())) {
                        LogUtils.d(TAG, "ali pay canceled by user");
                        payState.payState = 0 ;
                        payState.errorDesc = "支护宝取消支付" + payResult ;
                        payState.errorInfo = "ali_code_" + payResult.getResultStatus();
                        payState.orderInfo = payResult.toString();
                        mPayResultState.postValue(payState);
                        return null ;
                    }
                    PayResultAlipayEntry payResultAlipayEntry = new PayResultAlipayEntry();
                    payResultAlipayEntry.setResult(payResult.getResult());
                    payResultAlipayEntry.setResultStatus(payResult.getResultStatus());
                    payResultAlipayEntry.setMemo(payResult.getMemo());
                    LogUtils.d(TAG, JSON.toJSONString(payResultAlipayEntry));
                    // The verification call becomes the chain's emission, so the subscriber below
                    // sees only the server's verdict.
                    return ApiClient
                            .getInstance()
                            .getPayResultAlipay(payResultAlipayEntry) ;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<PayResultResponse>(activity,false) {
                    @Override
                    public void doOnNext(PayResultResponse payResultResponse) {
                        // There are three outcomes: a negative code gives 4, data equal to the
                        // exact string "true" gives 1, and anything else gives 3. Each one carries
                        // the order string saved earlier.
                        AddxPayState payState = new AddxPayState(1) ;
                        payState.productId = buyingProductId ;
                        if (payResultResponse.getResult() < 0) {
                            LogUtils.d(TAG, "服务器错误,支付宝支付结果查询失败,code=" + payResultResponse.getResult());
                            payState.payState = 4 ;
                            payState.errorDesc = "服务器错误,支付宝支付结果查询失败,code=" + payResultResponse.getResult() ;
                            payState.errorInfo = payResultResponse.toString() ;
                            payState.orderInfo = localOrderInfo.get();
                            mPayResultState.setValue(payState);
                            return;
                        }
                        if ("true".equals(payResultResponse.getData())) {
                            LogUtils.d(TAG, "ali pay success");
                            payState.payState = 1 ;
                            payState.orderInfo = localOrderInfo.get();
                            mPayResultState.setValue(payState);
                            return;
                        }
                        LogUtils.d(TAG, "ali pay failed");
                        payState.payState = 3 ;
                        payState.errorDesc = "支付宝支付失败" +  payResultResponse.getResult();
                        payState.errorInfo = payResultResponse.toString() ;
                        payState.orderInfo = localOrderInfo.get();
                        mPayResultState.setValue(payState);
                    }
                }));
    }

    /**
     * Creates a WeChat order on the server and opens the WeChat app with it. No payment result is
     * learned here; getWeChatPayResult fetches it afterwards.
     */
    public void getWeChatPayInfo(Activity activity,int productId) {
        buyingProductId = productId + "" ;
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.setProductId(productId);
        LogUtils.d(TAG, JSON.toJSONString(orderEntry));
        addSubscription(ApiClient.getInstance()
                .getWeChatPayOrder(orderEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<AliPayResponse>(activity,false) {

                    @Override
                    public void doOnNext(AliPayResponse response) {
                        // Unlike the Alipay chain, this subscriber runs on the main thread, so
                        // every branch uses setValue.
                        AddxPayState payStateTemp = new AddxPayState(2) ;
                        payStateTemp.productId = buyingProductId ;
                        if (response.getResult() < 0) {
                            LogUtils.ef(TAG, "wechat payt failed to get order info code = %s", response.getResult());
                            ToastUtils.showShort(R.string.network_error_our_server);
                            payStateTemp.payState = 6 ;
                            payStateTemp.errorDesc = "服务器错误:获取微信订单失败" +  response.getResult();
                            payStateTemp.errorInfo = response.toString() ;
                            payStateTemp.orderInfo = response.toString();
                            mPayResultState.setValue(payStateTemp);
                            return;
                        }
                        LogUtils.df(TAG, "wechat pay data :%s", response.toString());
                        // The response data is a JSON string whose fields are copied one by one
                        // into the SDK's PayReq; with fastjson a missing field comes back as null
                        // in the request.
                        JSONObject payObject = JSON.parseObject(response.getData());
                        // A WeChat API handle is created and registered with
                        // WeChatPayHelper.APP_ID on every call, before the request is sent.
                        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getInstance(), null);
                        api.registerApp(WeChatPayHelper.APP_ID);
                        String prepayid = payObject.getString("prepayid") ;
                        PayReq payReq = new PayReq();
                        payReq.appId = payObject.getString("appid");
                        payReq.partnerId = payObject.getString("partnerid");
                        payReq.prepayId = payObject.getString("prepayid");
                        payReq.nonceStr = payObject.getString("noncestr");
                        payReq.packageValue = payObject.getString("package");
                        payReq.timeStamp = payObject.getString("timestamp");
                        payReq.sign = payObject.getString("sign");
                        // sendReq reports whether the request reached the WeChat app. Only then is
                        // the prepay id kept for the result query; otherwise an
                        // unsupported-payment dialog is shown and mWeChatPayTradeNum keeps its
                        // previous value.
                        boolean isPay = api.sendReq(payReq);
                        LogUtils.df(TAG, "wechat pay data :%s  open wechat app success :%s", JSON.toJSONString(payReq), isPay);
                        if (isPay) {
                            mWeChatPayTradeNum = prepayid ;
                        } else {
                            LiveHelper.Companion.showUnSupportPayDialog(activity, null);
                        }
                    }

                }));
    }

    /**
     * Asks the server whether the last sent WeChat order was paid, so it must follow a successful
     * getWeChatPayInfo that set mWeChatPayTradeNum. Outcomes map as in the Alipay verification: 4
     * for a negative code, 1 for "true" and 3 otherwise, each with the trade number as orderInfo.
     */
    public void getWeChatPayResult(Activity activity) {
        PayResultWeChatPayEntry resultWeChatPayEntry = new PayResultWeChatPayEntry() ;
        resultWeChatPayEntry.outTradeNo = mWeChatPayTradeNum;
        addSubscription(ApiClient.getInstance()
                .getPayResultWeChatPay(resultWeChatPayEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<PayResultResponse>(activity,false) {

                    @Override
                    public void doOnNext(PayResultResponse payResultResponse) {
                        AddxPayState payState = new AddxPayState(2) ;
                        payState.productId = buyingProductId ;
                        if (payResultResponse.getResult() < 0) {
                            LogUtils.d(TAG, "服务器错误:微信在支付结果查询失败,code=" + payResultResponse.getResult());
                            payState.payState = 4 ;
                            payState.errorDesc = "服务器错误:微信在支付结果查询失败,code=" + payResultResponse.getResult();
                            payState.errorInfo = payResultResponse.toString() ;
                            payState.orderInfo = mWeChatPayTradeNum;
                            mPayResultState.setValue(payState);
                            return;
                        }
                        if ("true".equals(payResultResponse.getData())) {
                            LogUtils.d(TAG, "wechat pay success");
                            payState.payState = 1 ;
                            payState.orderInfo = mWeChatPayTradeNum ;
                            mPayResultState.setValue(payState);
                            return;
                        }
                        LogUtils.d(TAG, "wechat pay failed");
                        payState.payState = 3 ;
                        payState.errorDesc = "微信支付失败" +  payResultResponse.getResult();
                        payState.errorInfo = payResultResponse.toString() ;
                        payState.orderInfo = mWeChatPayTradeNum;
                        mPayResultState.setValue(payState);
                    }
                }));
    }

    /**
     * Both start methods record the product id for later state reports, then delegate to
     * GooglePayHelper with the caller's callback.
     */
    public void startGooglePay(String productId,GooglePayHelper.CallBack googlePayCallBack) {
        buyingProductId = productId ;
        GooglePayHelper.getInstance().startPayByProductId(productId, googlePayCallBack);
    }

    public void startGoogleSubscription(String productId,GooglePayHelper.CallBack googlePayCallBack) {
        buyingProductId = productId ;
        GooglePayHelper.getInstance().startSubscriptionByProductId(productId, googlePayCallBack);
    }

    /**
     * Reads the product details GooglePayHelper holds and registers an order for them on the
     * server with trade type 0. Only on a non-negative result does it start the purchase through
     * the helper. The SKU must parse as an integer: a SKU of "1001" sends product id 1001, while a
     * non-numeric SKU throws NumberFormatException.
     */
    public void getGooglePayOrder(Activity activity) {
        SkuDetails productDetail = GooglePayHelper.getInstance().mGoogleProductDetail;
        try {
            OrderEntry orderEntry = new OrderEntry();
            orderEntry.setTradeType(0) ;//商品类型：0：内购商品,1：订阅商品
            orderEntry.setProductId(Integer.parseInt(productDetail.getSku()));
            LogUtils.df(TAG, "getGooglePayOrder request : %s", JSON.toJSONString(orderEntry));
            addSubscription(ApiClient.getInstance().getGoogleOrder(orderEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressSubscriber<GoogleOrderResponse>(activity, true) {
                @Override
                public void doOnNext(GoogleOrderResponse freeResponse) {
                    AddxPayState payState = new AddxPayState(3) ;
                    payState.productId = buyingProductId ;
                    if (freeResponse.getResult() < 0) {
                        ToastUtils.showShort(R.string.network_error_our_server);
                        LogUtils.ef(TAG, "google pay failed to get order info code = %s" , freeResponse.getResult());
                        payState.payState = 6 ;
                        payState.errorDesc = "服务器错误:获取谷歌订单失败" + freeResponse.getResult();
                        payState.errorInfo = freeResponse.toString() ;
                        payState.orderInfo = productDetail.toString();
                        // Same order-failure state as the other channels, with the product details
                        // as orderInfo.
                        mPayResultState.setValue(payState);
                        return;
                    }
                    GooglePayHelper.getInstance().buyProduct(activity,productDetail);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            String sku = productDetail == null ? null : productDetail.getSku();
            LogUtils.d(TAG, "商品id" + sku + "不存在后台商品列表中");
            AddxPayState payState = new AddxPayState(3) ;
            payState.productId = buyingProductId ;
            payState.payState = 6 ;
            payState.errorDesc = "获取谷歌订单失败:" + e.getMessage();
            payState.errorInfo = "invalid_product_" + sku ;
            payState.orderInfo = String.valueOf(productDetail);
            mPayResultState.setValue(payState);
        }
    }

    public void queryPaymentDesc(Activity activity,boolean isPaySuccess) {
    }

    /**
     * Claims the free VIP offer. mGetFreeLiveData gets true only for a non-negative result, and
     * false with a failure toast for a negative result or any error.
     */
    public void getFreeVip(Activity activity) {
        addSubscription(ApiClient.getInstance()
                .getFreeVip(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<BaseResponse>(activity,true) {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {
                        if (baseResponse.getResult() < 0) {
                            ToastUtils.showShort(R.string.receive_fail);
                            mGetFreeLiveData.setValue(false);
                            return ;
                        }
                        mGetFreeLiveData.setValue(true);
                        ToastUtils.showShort(R.string.receive_scuess);
                    }

                    @Override
                    public void doOnError(@NotNull Throwable e) {
                        super.doOnError(e);
                        mGetFreeLiveData.setValue(false);
                        ToastUtils.showShort(R.string.receive_fail);
                    }

                }));
    }

    /**
     * Verifies the purchase GooglePayHelper currently holds in mPurchase and reports through
     * mPayResultState, not through the replay state.
     */
    public void refreshGooglePayInfoWhenLocalPaySuccess(Activity activity) {
        LogUtils.d(TAG,"refreshGooglePayInfoWhenLocalPaySuccess");
        refreshGooglePayInfoWhenInternal(activity,GooglePayHelper.getInstance().mPurchase,false);
    }

    /**
     * Uploads one Google purchase for server verification, sending only its first SKU as the
     * product id along with its token and order id. With isUserLocalQuery true the result feeds
     * the local replay: it is sent to analytics and the purchase is then dropped from
     * mLocalQueryState. With it false the result goes to mPayResultState as 1, 3 or 16.
     */
    private void refreshGooglePayInfoWhenInternal(Activity activity,Purchase purchase,boolean isUserLocalQuery) {
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.setProductId(Integer.valueOf(purchase.getSkus().get(0))); // 购买商品id
        orderEntry.purchaseToken = purchase.getPurchaseToken() ; //购买商品token
        orderEntry.outTradeNo = purchase.getOrderId() ; // 订单号
        LogUtils.df(TAG, "refreshGooglePayInfoWhenInternal request: %s ",JSON.toJSONString(orderEntry));
        Observable observable = ApiClient
                .getInstance()
                .uploadGooglePayInfo(orderEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) ;
        // The Observable is raw, which is why each lambda is cast to Action1 with an explicit
        // type.
        addSubscription(isUserLocalQuery ?
                        observable
                            .subscribe((Action1<PayResultResponse>) payResultResponse -> {
                                int result = payResultResponse.getResult() ;
                                boolean localVerifyResult = true ;
                                // Each path here (negative code, verified, rejected or error) ends
                                // in setLocalQueryState, so every finished upload shrinks the
                                // replay list.
                                if (result < 0) {
                                    LogUtils.d(TAG, "local google pay upload failed,code=" + payResultResponse.getResult());
                                    setLocalQueryState(purchase);
                                    return;
                                }
                                if ("true".equals(payResultResponse.getData())) {
                                    LogUtils.d(TAG, "local google pay success");
                                    // A verified purchase that is not yet acknowledged is
                                    // acknowledged through the helper with an empty state
                                    // callback. A purchase that is not auto-renewing is also
                                    // consumed.
                                    if (!purchase.isAcknowledged()) {
                                        GooglePayHelper.getInstance().localHandlePurchase(purchase,(newState) -> {
                                        });
                                    }
                                    // 删除本地缓存
                                    if (!purchase.isAutoRenewing()) {
                                        GooglePayHelper.getInstance().consumePurchase(purchase);
                                    }
                                } else {
                                    localVerifyResult = false ;
                                    LogUtils.df(TAG, "local google pay failed ,content : %s" , payResultResponse.toString());
                                }
                                // Each replayed verification with a non-negative code is reported
                                // as an analytics event with the verify flag, the purchase's
                                // original JSON and its auto-renew flag; negative codes and errors
                                // send no event.
                                CountlyTrackManager trackManager = TrackManager.get() ;
                                HashMap<String,Object> params = trackManager.getSegmentation(TrackManager.EventPair.VIPSERVER_LOCAL_TOPAY_VERIFY) ;
                                params.put("local_verify_state",localVerifyResult);
                                params.put("order_info",purchase.getOriginalJson());
                                params.put("is_sub",purchase.isAutoRenewing());
                                trackManager.reportEvent(params) ;
                                setLocalQueryState(purchase);
                            }, (Action1<Throwable>) throwable -> {
                                setLocalQueryState(purchase);
                                LogUtils.d(TAG, "local google pay upload failed,onError");
                            }) :
                        observable
                            .subscribe((Action1<PayResultResponse>) payResultResponse -> {
                                AddxPayState payState = new AddxPayState(3) ;
                                payState.productId = buyingProductId ;
                                if (payResultResponse.getResult() < 0) {
                                    LogUtils.d(TAG, "google pay upload failed,code=" + payResultResponse.getResult());
                                    payState.payState = 16 ;
                                    payState.errorDesc = "谷歌支付结果查询失败" +  payResultResponse.getResult();
                                    payState.errorInfo = payResultResponse.getResult() + "" ;
                                    payState.orderInfo = purchase.toString();
                                    mPayResultState.setValue(payState);
                                    return ;
                                }
                                if ("true".equals(payResultResponse.getData())) {
                                    LogUtils.d(TAG, "google pay success");
                                    payState.payState = 1 ;
                                    payState.orderInfo = purchase.toString();
                                    mPayResultState.setValue(payState);
                                    // Consumption happens only after the server confirms the
                                    // purchase, and auto-renewing purchases are left unconsumed.
                                    if (!purchase.isAutoRenewing()) {
                                        GooglePayHelper.getInstance().consumePurchase(purchase);
                                    }
                                    return ;
                                }
                                LogUtils.d(TAG, "google pay failed");
                                payState.payState = 3 ;
                                payState.errorDesc = "谷歌支付失败" +  payResultResponse.getResult();
                                payState.errorInfo = payResultResponse.getResult() + "" ;
                                payState.orderInfo = purchase.toString();
                                mPayResultState.setValue(payState);
                            }, (Action1<Throwable>) throwable -> {
                                // A transport error is reported as payState 3 with a fixed
                                // errorInfo, the same state as a rejected purchase, not the 16
                                // used for a negative code.
                                AddxPayState payState = new AddxPayState(3) ;
                                payState.productId = buyingProductId ;
                                payState.payState = 3 ;
                                payState.errorDesc = "谷歌支付失败:" + throwable.getMessage();
                                payState.errorInfo = "verify_failed_throwable" ;
                                payState.orderInfo = purchase.toString();
                                mPayResultState.setValue(payState);
                            })) ;
    }

    /**
     * Removes a finished purchase from the list held in mLocalQueryState and posts whatever
     * remains. The list is the same instance that was posted and is changed in place. With three
     * purchases queued, the first completion posts LOADING with two and the third posts SUCCESS
     * with null. If the current value holds no list, SUCCESS is posted at once.
     */
    private void setLocalQueryState(Purchase purchase) {
        Pair<State, ArrayList<Purchase>> statePair = mLocalQueryState.getValue() ;
        if (statePair == null || statePair.second == null || statePair.second.size() <= 0) {
            mLocalQueryState.postValue(new Pair<>(State.SUCCESS,null));
            return ;
        }
        ArrayList<Purchase> cachePurchaseList = statePair.second ;
        cachePurchaseList.remove(purchase);
        if (cachePurchaseList != null && cachePurchaseList.size() > 0) {
            mLocalQueryState.postValue(new Pair<>(State.LOADING,cachePurchaseList));
        } else {
            mLocalQueryState.postValue(new Pair<>(State.SUCCESS,null));
        }
    }

    /**
     * Public entry point for replaying purchases Google Play still reports locally; it starts with
     * retry false, so one retry is allowed.
     */
    public void queryLocalGooglePurchase(Activity activity) {
        queryLocalGooglePurchase(activity,false);
    }
    /**
     * Skipped with an immediate SUCCESS on a China node or when there is no activity. When the
     * helper returns null instead of a list, the query is tried again with retry true, either
     * after 3000 ms or sooner when the helper invokes the callback, which first cancels the
     * pending delayed retry. A null result on that retry ends with SUCCESS.
     */
    private void queryLocalGooglePurchase(Activity activity, boolean retry) {
        // 中国地址？ 不支持google服务
        if (NodeUtils.isChinaNode(MyApp.getInstance().getApplicationContext()) || activity == null) {
            mLocalQueryState.postValue(new Pair<>(State.SUCCESS,null));
            return ;
        }
        mLocalQueryState.postValue(new Pair<>(State.LOADING,null));
        ArrayList<Purchase> purchasePairs = GooglePayHelper.getInstance().queryPurchaseList(() -> {
            mHandler.removeCallbacksAndMessages(null);
            queryLocalGooglePurchase(activity,true);
        });
        if (purchasePairs == null) {
            if (retry) {
                mLocalQueryState.postValue(new Pair<>(State.SUCCESS,null));
                return ;
            }
            LogUtils.d(TAG,"queryLocalGooglePurchase delay 3000");
            mHandler.postDelayed(() -> {
                queryLocalGooglePurchase(activity,true);
            },3000);
            return;
        }
        // A list arrived, so any delayed retry still pending is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        if (purchasePairs == null || purchasePairs.size() <= 0) {
            mLocalQueryState.postValue(new Pair<>(State.SUCCESS,null));
            return ;
        }
        // The posted list is the one setLocalQueryState later shrinks as each upload finishes.
        mLocalQueryState.postValue(new Pair<>(State.LOADING,purchasePairs));
        long delay = 0 ;
        // Uploads are spaced 1000 ms apart: with three purchases they start at 0, 1000 and 2000
        // ms. They sit on mHandler, so onCleared or a later removeCallbacksAndMessages drops any
        // that have not started yet.
        for (Purchase purchase:purchasePairs) {
            mHandler.postDelayed(() -> {
                refreshGooglePayInfoWhenInternal(activity, purchase, true);
            },delay);
            delay += 1000;
        }
    }

    @Override
    public void onNetConnected(int type) {
        if (sUserInfo.getValue() == null) {
            getUserVipPlanInfo();
        }
    }

    @Override
    public void onNetDisconnected() {

    }
}
