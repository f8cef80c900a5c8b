package com.ai.addxbase.mvvm;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.AllDeviceResponse;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addxbase.R;
import com.ai.addxbase.bluetooth.APDeviceManager;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's cameras and locations from the cloud. Both live data carry a code first: 0 the
 * request worked, 1 the cloud could not be reached, 2 the request failed. listDeviceLiveData
 * gets the response (null on 1 and on a thrown failure). listLocationLiveData gets the locations
 * the camera list can be filtered by: "all cameras" first, then the user's locations, then
 * "shared cameras" (the first and last are the list's own groups, not locations of the cloud;
 * on a failure only they are posted).
 */
public class CameraViewModel extends RxViewModel {
    /** Ids of the two groups that are not locations of the cloud. */
    public static final int ID_ALL_DEVICES = -1;
    public static final int ID_SHARED_DEVICES = -2;

    private final MutableLiveData<Pair<Integer, AllDeviceResponse>> listDeviceLiveData = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, List<LocationBean>>> listLocationLiveData = new MutableLiveData<>();
    /** The phone's hotspot cameras (kept on the phone, APDeviceManager), with the same codes. */
    public final MutableLiveData<Pair<Integer, List<DeviceBean>>> mApDeviceListData = new MutableLiveData<>();

    public CameraViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Pair<Integer, AllDeviceResponse>> getListDeviceLiveData() {
        return listDeviceLiveData;
    }

    public MutableLiveData<Pair<Integer, List<LocationBean>>> getListLocationLiveData() {
        return listLocationLiveData;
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

    public void listLocation(Context context) {
        String all = context.getString(R.string.all_device);
        String shared = context.getString(R.string.shared_devices);
        addSubscription(ApiClient.getInstance().listLocation(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<AllLocationResponse>() {
                    @Override
                    public void doOnNext(AllLocationResponse response) {
                        boolean ok = response.getResult() >= 0;
                        listLocationLiveData.setValue(new Pair<>(ok ? 0 : 2, groups(all, shared, ok ? response.getData() : null)));
                    }

                    @Override
                    public boolean onNetworkException() {
                        listLocationLiveData.setValue(new Pair<>(1, groups(all, shared, null)));
                        return true;
                    }

                    @Override
                    public boolean onTimeOut() {
                        listLocationLiveData.setValue(new Pair<>(1, groups(all, shared, null)));
                        return true;
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        listLocationLiveData.setValue(new Pair<>(2, groups(all, shared, null)));
                    }
                }));
    }

    /** Loads the hotspot camera list: the cameras the phone keeps, without those deleted on it. */
    public void getApDeviceList() {
        getLocalApDeviceNotifyUI();
    }

    /** Shows the hotspot cameras the phone keeps now (after one of them changed). */
    public void getLocalApDeviceNotifyUI() {
        mApDeviceListData.postValue(new Pair<>(0, APDeviceManager.getINSTANCE().getAPDeviceListExcludeIsDeleted()));
    }

    private static List<LocationBean> groups(String all, String shared, List<LocationBean> locations) {
        List<LocationBean> list = new ArrayList<>();
        list.add(group(ID_ALL_DEVICES, all));
        if (locations != null) {
            list.addAll(locations);
        }
        list.add(group(ID_SHARED_DEVICES, shared));
        return list;
    }

    private static LocationBean group(int id, String name) {
        LocationBean bean = new LocationBean(name);
        bean.setId(id);
        return bean;
    }
}
