package com.ai.addxbase.mvvm;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.AllDeviceResponse;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Interim version (owned by the home area): the user's cameras. listDeviceLiveData gets (0,
 * response) with the list, (1, null) when the cloud could not be reached and (2, response or
 * null) when the request failed.
 */
public class CameraViewModel extends RxViewModel {
    private final MutableLiveData<Pair<Integer, AllDeviceResponse>> listDeviceLiveData = new MutableLiveData<>();

    public CameraViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Pair<Integer, AllDeviceResponse>> getListDeviceLiveData() {
        return listDeviceLiveData;
    }

    public void listDevice() {
        addSubscription(ApiClient.getInstance().listDevice(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<AllDeviceResponse>() {
                    @Override
                    public void doOnNext(AllDeviceResponse response) {
                        boolean ok = response.getResult() >= 0 && response.getData() != null && response.getData().getList() != null;
                        listDeviceLiveData.setValue(new Pair<>(ok ? 0 : 2, response));
                    }

                    @Override
                    public boolean onNetworkException() {
                        listDeviceLiveData.setValue(new Pair<>(1, null));
                        return true;
                    }

                    @Override
                    public boolean onTimeOut() {
                        listDeviceLiveData.setValue(new Pair<>(1, null));
                        return true;
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        listDeviceLiveData.setValue(new Pair<>(2, null));
                    }
                }));
    }
}
