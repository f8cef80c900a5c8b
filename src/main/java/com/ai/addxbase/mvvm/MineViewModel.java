/*
 * Loads account data for the user's own screen and publishes it through LiveData fields that the
 * UI observes. The data covers VIP status, the tier list, product descriptions, Alexa-supported
 * devices and the free-VIP claim. Each request comes from ApiClient, runs on the io scheduler and
 * delivers its result on the main thread, and each is registered through addSubscription.
 * sUserInfo and mPayResultState are static, so every instance shares them, and the constructor
 * resets the pay state. Most failures are only logged and leave their LiveData unchanged. The
 * Alexa and free-VIP calls instead publish an error pair or false.
 */
package com.ai.addxbase.mvvm;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.payment.AddxPayState;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.ProductDescReponse;
import com.ai.addx.model.response.SupportAlexaDevicesResponse;
import com.ai.addx.model.response.TierListResponseV2;
import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.R;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ProgressSubscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineViewModel extends RxViewModel{
    private static final String TAG = "MineViewModel";
    /**
     * Static, so all instances and any other observers share one pay state. Building any
     * MineViewModel overwrites it with AddxPayState(-1).
     */
    public static MutableLiveData<AddxPayState> mPayResultState = new ObserveredLiveData<>();

    /**
     * Static, so the last VIP data loaded by any instance stays visible to later instances until
     * getUserVipPlanInfo succeeds again.
     */
    public static MutableLiveData<UserVipResponse.DataBean>sUserInfo = new MutableLiveData<>();
    public MutableLiveData<List<TierListResponseV2.DataBean.TierBean>> mTierListLiveData;
    public MutableLiveData<ProductDescReponse.DataBean> mProductDescLiveData = new MutableLiveData<>();
    /**
     * The first element tells success from error. The second is null on error, and also on success
     * when the response has no linked-device map.
     */
    public MutableLiveData<Pair<State,SupportAlexaDevicesResponse.DataBean>> mSupportAlexaDevices = new ObserveredLiveData<>();
    /**
     * Bound to the main looper; onCleared drops every callback and message still queued on it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public MutableLiveData<Boolean> mGetFreeLiveData = new MutableLiveData<>();

    public MineViewModel(Application application) {
        super(application);
        // Runs on each construction, so it discards whatever pay state earlier instances or other
        // screens had set.
        mPayResultState.setValue(new AddxPayState(-1));
        mTierListLiveData = new MutableLiveData<>();
    }

    @Override
    public void onCleared() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void getUserVipPlanInfo(){
        // When the A4xContext getmIsThrid flag is set, no request is made, so sUserInfo and the
        // stored VIP flags keep their old values.
        if(A4xContext.getInstance().getmIsThrid()){
            LogUtils.d(TAG,"sdk do not init user info");
            return;
        }
        BaseEntry baseEntry = new BaseEntry();
        addSubscription(ApiClient.getInstance().getUserVipInfo(baseEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(userVipResponse->{
                    // A negative result or null data leaves the preferences and sUserInfo
                    // untouched, so observers get no update rather than an empty one.
                    if(userVipResponse.getResult()<0){
                        return;
                    }
                    UserVipResponse.DataBean dataBean = userVipResponse.data;
                    if(dataBean == null) {
                        return;
                    }

                    // The preferences are written before sUserInfo is published, so an observer
                    // that reacts to it already reads the new vip and tierReceive values from
                    // SharePreManager.
                    SharePreManager.getInstance(MyApp.getInstance()).setIsUserVip(dataBean.vip);
                    SharePreManager.getInstance(MyApp.getInstance()).setIsUserVipTierReceive(dataBean.tierReceive);
                    sUserInfo.setValue(dataBean);

                },e->{
                    // Errors are only logged; nothing is published.
                    LogUtils.e(TAG,"get user vip info failed",e);

                }));
    }


    public void getTierList(){

        BaseEntry baseEntry = new BaseEntry();
        addSubscription(ApiClient.getInstance().getTierListV2(baseEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new UiHttpSubscriber<TierListResponseV2>() {
                    @Override
                    public void doOnNext(TierListResponseV2 tierListResponse) {
                        if (tierListResponse.getResult() < 0) {
                            return;
                        }

                        if (tierListResponse.getData() == null) {
                            return;
                        }
                        // Publishes only the list inside the data object, not the response
                        // wrapper.
                        mTierListLiveData.setValue(tierListResponse.getData().getList());
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        // Runs UiHttpSubscriber's own error handling before logging.
                        super.doOnError(e);
                        LogUtils.e(TAG,"get user vip tier list info failed",e);
                    }
                }));

    }

    public void getProductDesc(){
        BaseEntry baseEntry = new BaseEntry();
        addSubscription(ApiClient.getInstance().getTierDesc(baseEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(reponse->{
                    if (reponse.getResult() < 0) {
                        return;
                    }
                    if (reponse.getData() == null) {
                        return;
                    }
                    // A negative result, null data or an error all leave the previous description
                    // in place.
                    mProductDescLiveData.setValue(reponse.getData());
                },e->{
                        LogUtils.e(TAG,"get product desc list info failed",e);

                }));

    }
    public void getSupportAlexaDevices(){
        BaseEntry baseEntry = new BaseEntry();
        addSubscription(ApiClient.getInstance().getSupportAlexaDevices(baseEntry).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(response->{
                    if(response.getResult()<0){
                        // postValue defers delivery to a later main-loop pass even on the main
                        // thread, and several posts before that pass collapse into the last one.
                        mSupportAlexaDevices.postValue(new Pair<>(State.ERROR,null));
                    }else if(response.getData().getPlatformLinkedDevicesMap() == null){
                        mSupportAlexaDevices.postValue(new Pair<>(State.SUCCESS,null));
                        return;
                    }
                    else{
                        mSupportAlexaDevices.postValue(new Pair<>(State.SUCCESS,response.getData()));
                    }

                },e->{
                    // A thrown error produces the same ERROR pair as a negative result, so
                    // observers cannot tell the two apart.
                    mSupportAlexaDevices.postValue(new Pair<>(State.ERROR,null));
                }));
    }

    public void getFreeVip(Activity activity){
        addSubscription(ApiClient.getInstance().getFreeVip(new BaseEntry()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressSubscriber<BaseResponse>(activity,true) {
                    @Override
                    public void doOnNext(BaseResponse freeVipResponse) {
                        if(freeVipResponse.getResult()<0){
                            ToastUtils.showShort(R.string.receive_fail);
                            mGetFreeLiveData.setValue(false);
                            return;
                        }
                        mGetFreeLiveData.setValue(true);
                        ToastUtils.showShort(R.string.receive_scuess);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        // The ProgressSubscriber error handling runs first, then false is
                        // published.
                        super.doOnError(e);
                        mGetFreeLiveData.setValue(false);
                        ToastUtils.showShort(R.string.receive_fail);
                    }
                }));

    }

}
