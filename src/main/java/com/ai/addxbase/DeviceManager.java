/*
 * Keeps the device list as a serialized ArrayList of LocalDevice under the "CACHE_DEVICE" key of
 * CacheDoubleUtils, and sends keep-alive and stop-live requests through ApiClient. Cache methods
 * read the list from the cache and write back what they change, so this class holds no device
 * state itself. Lookups build a probe LocalDevice that holds only a serial number, and rely on
 * LocalDevice's equals, through contains and indexOf, to find the cached entry.
 */
package com.ai.addxbase;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.KeepAliveEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.cache.CacheDiskUtils;
import com.ai.addxbase.cache.CacheDoubleUtils;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceManager {
    private static final DeviceManager ourInstance = new DeviceManager();

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    private DeviceManager() {
    }


    public ArrayList<LocalDevice> getAll() {
        CacheDoubleUtils cacheDoubleUtils = CacheDoubleUtils.getInstance(true);
        ArrayList<LocalDevice> list = (ArrayList<LocalDevice>) cacheDoubleUtils.getSerializable("CACHE_DEVICE");
        if (list != null) {
            return list;

        }

        // A missing entry gives a new empty list, never null; changes made to that list are not
        // stored.
        return new ArrayList<>();
    }

    public void putOrUpdate(List<DeviceBean> beans) {
        CacheDoubleUtils cacheDoubleUtils = CacheDoubleUtils.getInstance(true);
        // null leaves the cache untouched, while an empty list deletes the whole entry.
        if (beans == null) return;
        if (beans.isEmpty()) {
            cacheDoubleUtils.remove("CACHE_DEVICE");
            return;
        }
        ArrayList<LocalDevice> list = (ArrayList<LocalDevice>) cacheDoubleUtils.getSerializable("CACHE_DEVICE");
        if (list == null) list = new ArrayList<>();
        // The stored list is rebuilt from beans alone, so cached devices missing from beans are
        // dropped; for example, cached {A, B} with beans [B, C] stores [B, C].
        ArrayList<LocalDevice> newList = new ArrayList<>();
        for (DeviceBean bean : beans) {
            LocalDevice localDevice = new LocalDevice();
            localDevice.copy(bean);
            // For a device already cached, the cached entry is copied onto the new one after the
            // bean, so which fields survive depends on LocalDevice.copy.
            if (list.contains(localDevice)) {
                LocalDevice device = list.get(list.indexOf(localDevice));
                localDevice.copy(device);
            }
            newList.add(localDevice);
            // Written on each pass, so after the loop the entry holds every device in beans.
            cacheDoubleUtils.put("CACHE_DEVICE", newList);
        }

    }


    public LocalDevice get(String serialNumber) {
        CacheDoubleUtils cacheDoubleUtils = CacheDoubleUtils.getInstance(true);
        ArrayList<LocalDevice> list = (ArrayList<LocalDevice>) cacheDoubleUtils.getSerializable("CACHE_DEVICE");
        // Returns null both when the cache is empty and when no entry matches serialNumber.
        if (list == null || list.isEmpty()) return null;
        LocalDevice localDevice = new LocalDevice();
        localDevice.setSerialNumber(serialNumber);
        if (list.contains(localDevice)) {
            return list.get(list.indexOf(localDevice));
        } else {
            return null;
        }

    }

    /**
     * Starts the cached list when there is none. Adds the device if absent, otherwise copies its
     * fields onto the cached entry. Always returns true.
     */
    public boolean update(LocalDevice localDevice) {
        CacheDoubleUtils cacheDoubleUtils = CacheDoubleUtils.getInstance(true);
        ArrayList<LocalDevice> list = (ArrayList<LocalDevice>) cacheDoubleUtils.getSerializable("CACHE_DEVICE");
        if (list == null) list = new ArrayList<>();
        if (!list.contains(localDevice)) {
            list.add(localDevice);
        } else {
            LocalDevice former = list.get(list.indexOf(localDevice));
            former.copy(localDevice);
        }
        // The write-back stores the new or changed entry in the cache.
        CacheDoubleUtils.getInstance(true).put("CACHE_DEVICE", list);
        return true;
    }

    public boolean update(DeviceBean bean) {
        // Wraps the bean in a LocalDevice so it goes through the same add-or-merge path.
        LocalDevice localDevice = new LocalDevice();
        localDevice.copy(bean);
        return update(localDevice);
    }

    public boolean remove(String serialNumber) {
        LocalDevice device = new LocalDevice();
        device.setSerialNumber(serialNumber);
        Object list =
                CacheDoubleUtils.getInstance(true).getSerializable("CACHE_DEVICE");

        // instanceof also rejects a missing entry, so remove returns false without touching the
        // cache.
        if (list instanceof ArrayList) {
            ArrayList<LocalDevice> listDevice = (ArrayList<LocalDevice>) list;
            if (listDevice.contains(device)) {
                listDevice.remove(device);
                CacheDoubleUtils.getInstance(true).put("CACHE_DEVICE",listDevice);
                // 去除掉封面路径
                DirManager.getInstance().removeCoverPath(serialNumber);
                return true;
            }
        }
        return false;
    }

    public void clear(boolean isMemory) {
        // true removes the entry through CacheDoubleUtils; false removes it only from
        // CacheDiskUtils.
        if (isMemory) {
            CacheDoubleUtils.getInstance(true).remove("CACHE_DEVICE");
        } else {
            CacheDiskUtils.getInstance(true).remove("CACHE_DEVICE");
        }
    }

    public void sleepDevice(DeviceBean bean) {
        // Nothing is sent when the bean has killKeepAlive set. Otherwise the device gets a
        // 5-second keep-alive, sent on an io thread, and the response is ignored on the main
        // thread.
        if (!bean.isKillKeepAlive()) {
            KeepAliveEntry keepAliveEntry = new KeepAliveEntry();
            keepAliveEntry.setSerialNumber(bean.getSerialNumber());
            keepAliveEntry.setSeconds(5);
            LogUtils.d("keep_alive", "5");
            ApiClient.getInstance().keepAlive(keepAliveEntry)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpSubscriber<BaseResponse>() {

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {

                        }
                    });
        }
    }


    public void stopLive(String serialNumber) {
        // subscribeOn applies to the request wherever it sits in the chain, so the call still runs
        // on an io thread; the response is ignored.
        ApiClient.getInstance().stopLive(new SerialNoEntry(serialNumber))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse baseResponse) {

                    }
                });
    }
}
