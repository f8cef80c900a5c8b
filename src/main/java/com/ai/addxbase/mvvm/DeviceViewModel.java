package com.ai.addxbase.mvvm;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ai.addx.model.response.DataBaseResponse;
import com.ai.addxbind.devicebind.RecordCache;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.belvovia.common.utils.LogUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A camera's shared calls (RxViewModel) and the bind code of the running bind flow: the cloud hands
 * out one code per flow, which goes into the QR code or Bluetooth text the camera gets, so the
 * cloud can tell which account the camera joins; the bind pages also report it.
 */
public class DeviceViewModel extends RxViewModel {
    /** The bind code of the running flow, null until queryBindCode has an answer. */
    public static String sBindCode;

    public DeviceViewModel(@NonNull Application application) {
        super(application);
    }

    public static String getSBindCode() {
        return sBindCode;
    }

    /** Asks the cloud for a bind code for the flow the page at context runs. */
    public void queryBindCode(Context context) {
        addSubscription(ApiClient.getInstance().queryBindCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<DataBaseResponse>() {
                    @Override
                    public void doOnNext(DataBaseResponse response) {
                        if (response.getResult() < 0 || response.data == null) {
                            LogUtils.e(getTAG(), "queryBindCode failed " + response.getResult());
                            return;
                        }
                        sBindCode = response.data;
                        RecordCache.getInstance().setSBindCode(response.data);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        LogUtils.e(getTAG(), "queryBindCode " + e);
                    }
                }));
    }
}
