package com.ai.guard.vicohome.modules.mine.account;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.GetLastAppResponse;
import com.ai.addx.model.response.SupportAlexaDevicesResponse;
import com.ai.addxbase.cache.CacheDoubleUtils;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * What the cloud says about the app itself: its newest release (cached as
 * CACHE_APP_LAST_VERSION for the red points of the Mine tab and the About page) and whether the
 * user's cameras are linked to Alexa.
 */
public class AppConfigViewModel extends RxViewModel {
    /** The cache key of the newest release the cloud named. */
    public static final String CACHE_APP_LAST_VERSION = "CACHE_APP_LAST_VERSION";

    /** Set when the user chose "later" in the update dialog: no more update checks in this run. */
    public static boolean ignoreUpdate;

    /** LOADING, then SUCCESS with the response, ERROR (the cloud refused) or NET_ERROR (no answer). */
    public final MutableLiveData<Pair<State, GetLastAppResponse>> upgradeLiveData = new MutableLiveData<>();
    /** SUCCESS with the linked cameras, or with null when none is linked; ERROR on a failure. */
    public final MutableLiveData<Pair<State, SupportAlexaDevicesResponse.DataBean>> accoutLinkedLiveData = new MutableLiveData<>();

    public AppConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public void checkAppNewVersion() {
        upgradeLiveData.setValue(new Pair<>(State.LOADING, null));
        addSubscription(ApiClient.getInstance().getLastApp(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<GetLastAppResponse>() {
                    @Override
                    public void doOnNext(GetLastAppResponse response) {
                        if (response.getResult() < 0) {
                            upgradeLiveData.setValue(new Pair<>(State.ERROR, response));
                            return;
                        }
                        if (response.getData() != null) {
                            CacheDoubleUtils.getInstance(true).put(CACHE_APP_LAST_VERSION, response.getData());
                        }
                        upgradeLiveData.setValue(new Pair<>(State.SUCCESS, response));
                    }

                    @Override
                    public boolean onNetworkException() {
                        upgradeLiveData.setValue(new Pair<>(State.NET_ERROR, null));
                        return true;
                    }

                    @Override
                    public boolean onTimeOut() {
                        upgradeLiveData.setValue(new Pair<>(State.NET_ERROR, null));
                        return true;
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        upgradeLiveData.setValue(new Pair<>(State.ERROR, null));
                    }
                }));
    }

    public void checkShowAlexa() {
        addSubscription(ApiClient.getInstance().getSupportAlexaDevices(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<SupportAlexaDevicesResponse>() {
                    @Override
                    public void doOnNext(SupportAlexaDevicesResponse response) {
                        if (response.getResult() < 0) {
                            accoutLinkedLiveData.setValue(new Pair<>(State.ERROR, null));
                            return;
                        }
                        SupportAlexaDevicesResponse.DataBean data = response.data;
                        boolean linked = data != null && data.platformLinkedDevicesMap != null
                                && data.platformLinkedDevicesMap.alexa != null && !data.platformLinkedDevicesMap.alexa.isEmpty();
                        accoutLinkedLiveData.setValue(new Pair<>(State.SUCCESS, linked ? data : null));
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        accoutLinkedLiveData.setValue(new Pair<>(State.ERROR, null));
                    }
                }));
    }
}
