package com.ai.addxsettings.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ai.addx.model.request.SDCardEntry;
import com.ai.addx.model.response.DataBaseResponse;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxsettings.manager.GlobalViewHelper;
import com.blankj.rxbus.RxBus;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Follows an SD-card format the cloud started (its queue id) until it ends: the progress goes to
 * GlobalViewHelper (the strip on the device's pages), then SUCCESS or FAILED. The status is asked
 * every POLL_MS; a format that does not end within TIMEOUT_MS, or that the camera reports failed,
 * counts as failed. At the end the device list is refreshed (the card is empty now).
 */
public class SDFormatService extends Service {
    private static final String EXTRA_QUEUE_ID = "EXTRA_QUEUE_ID";
    private static final String EXTRA_SN = "EXTRA_SN";
    static final long POLL_MS = 1000;
    static final long TIMEOUT_MS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Formats followed now, by serial number: their queue id. */
    private final Map<String, String> formats = new HashMap<>();
    private final Map<String, Subscription> queries = new HashMap<>();

    public static void startService(Context context, String fireSystemId, String serialNumber) {
        Intent intent = new Intent(context, SDFormatService.class);
        intent.putExtra(EXTRA_QUEUE_ID, fireSystemId);
        intent.putExtra(EXTRA_SN, serialNumber);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String sn = intent == null ? null : intent.getStringExtra(EXTRA_SN);
        if (sn != null && formats.containsKey(sn)) {
            // already followed: the running loop reads the queue id from the map on its next query
            formats.put(sn, intent.getStringExtra(EXTRA_QUEUE_ID));
        } else if (sn != null) {
            formats.put(sn, intent.getStringExtra(EXTRA_QUEUE_ID));
            GlobalViewHelper.getInstance().updateView(sn, GlobalViewHelper.UpdateType.TYPE_SD_CARD, GlobalViewHelper.State.UPDATING, 0);
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            query(sn, deadline);
        }
        return START_NOT_STICKY;
    }

    private void query(String sn, long deadline) {
        SDCardEntry entry = new SDCardEntry();
        entry.serialNumber = sn;
        entry.queueId = formats.get(sn);
        queries.put(sn, ApiClient.getInstance().querySDCardFormat(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<DataBaseResponse>() {
                    @Override
                    public void doOnNext(DataBaseResponse response) {
                        if (response.getResult() < 0) {
                            end(sn, false);
                            return;
                        }
                        int progress = parse(response.data);
                        if (progress >= 100) {
                            end(sn, true);
                        } else {
                            GlobalViewHelper.getInstance().updateView(sn, GlobalViewHelper.UpdateType.TYPE_SD_CARD,
                                    GlobalViewHelper.State.UPDATING, Math.max(progress, 0));
                            next(sn, deadline);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        // a lost answer is asked again until the format's time is up
                        next(sn, deadline);
                    }
                }));
    }

    private void next(String sn, long deadline) {
        if (System.currentTimeMillis() > deadline) {
            end(sn, false);
            return;
        }
        handler.postDelayed(() -> {
            if (formats.containsKey(sn)) {
                query(sn, deadline);
            }
        }, POLL_MS);
    }

    private void end(String sn, boolean success) {
        formats.remove(sn);
        queries.remove(sn);
        GlobalViewHelper.getInstance().updateView(sn, GlobalViewHelper.UpdateType.TYPE_SD_CARD,
                success ? GlobalViewHelper.State.SUCCESS : GlobalViewHelper.State.FAILED, null);
        RxBus.getDefault().post(new Object(), "REFRESH_DEVICE_LIST");
        if (formats.isEmpty()) {
            stopSelf();
        }
    }

    private static int parse(String progress) {
        try {
            return Integer.parseInt(progress);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        for (Subscription s : queries.values()) {
            s.unsubscribe();
        }
        queries.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
