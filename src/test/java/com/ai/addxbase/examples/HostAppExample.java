package com.ai.addxbase.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.DeviceNameEntry;
import com.ai.addx.model.request.LocationEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.GetOtaStatueResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AddxFunJump;
import com.ai.addxbase.AddxNode;
import com.ai.addxbase.AddxVideoContextInitCallBack;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.DeviceClicent;
import com.ai.addxbase.DeviceLocationCore;
import com.ai.addxbase.DeviceOTACore;
import com.ai.addxbase.IDeviceClient;
import com.ai.addxbase.OTACallback;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ResponseSubscriber;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * A host app using the SDK entry points (third-party mode): it initialises with its user's token,
 * lists the cameras, renames the first, moves it to a new location, opens its settings, starts its
 * firmware update and follows it, reads its SD card, then releases the SDK. Run by
 * HostAppExampleTest (see the README's Examples) against the cloud and camera stand-ins; each step
 * prints what it got. The SDK answers on the main thread, so each step waits for its answer
 * (await).
 */
public final class HostAppExample {

    /** What the example ends with. */
    public static final class Result {
        public String renamedTo;
        public LocationBean location;
        public Intent settingsScreen;
        public int otaProgress = -1;
        public DeviceBean.SDCardData sdCard;
    }

    public static Result run(Application app, String token, String newName, String locationName) {
        Result result = new Result();
        // 1. initialise with the host's token (AddxNode.PROD_NODE_US; the setting addx.node.PROD_NODE_US points it at the cloud)
        String init = await(done -> A4xContext.getInstance().initA4xSdk(app, "vicohome", Locale.US,
                A4xContext.BuildEnv.PROD, AddxNode.PROD_NODE_US, token, new AddxVideoContextInitCallBack() {
                    @Override
                    public void success() {
                        done.accept("success");
                    }

                    @Override
                    public void fail(String message) {
                        done.accept("fail: " + message);
                    }
                }));
        System.out.println("init: " + init);
        if (!"success".equals(init)) {
            return result;
        }

        // 2. list the cameras
        List<? extends DeviceBean> devices = await(done -> DeviceClicent.getInstance().queryDeviceListAsync(listener(done)));
        DeviceBean camera = devices.get(0);
        System.out.println("cameras: " + devices.size() + ", first: " + camera.getDeviceName());

        // 3. rename it
        DeviceNameEntry name = new DeviceNameEntry();
        name.setSerialNumber(camera.getSerialNumber());
        name.setDeviceName(newName);
        BaseResponse renamed = await(done -> ApiClient.getInstance().setDeviceName(name, new ResponseSubscriber<BaseResponse>() {
            @Override
            public void doOnNext(BaseResponse response) {
                done.accept(response);
            }
        }));
        result.renamedTo = renamed.getResult() == 0 ? newName : null;
        System.out.println("renamed: " + result.renamedTo);

        // 4. move it to a new location
        LocationEntry entry = new LocationEntry();
        entry.locationName = locationName;
        LocationBean location = await(done -> DeviceLocationCore.Companion.getInstance().createUserDeviceLocation(entry, callBack(done)));
        Boolean moved = await(done -> DeviceLocationCore.Companion.getInstance().setDeviceLocation(camera.getSerialNumber(), location.getId(), callBack(done)));
        result.location = Boolean.TRUE.equals(moved) ? location : null;
        System.out.println("moved to: " + location.getLocationName() + " " + moved);

        // 5. open its settings (the host's screen goes on to the SDK's settings screen)
        AddxFunJump.deviceSettings(app, camera);
        result.settingsScreen = shadowOf(app).getNextStartedActivity();
        System.out.println("settings: " + result.settingsScreen.getComponent().getClassName());

        // 6. start its firmware update and follow it to the end
        result.otaProgress = await(done -> DeviceOTACore.Companion.getInstance().otaStart(camera.getSerialNumber(),
                new OTACallback<GetOtaStatueResponse>() {
                    int progress;

                    @Override
                    public void onProcess(int progress) {
                        this.progress = progress;
                        System.out.println("update: " + progress + "%");
                    }

                    @Override
                    public void onSuccess(int code, String msg, GetOtaStatueResponse data) {
                        done.accept(progress);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        done.accept(-code);
                    }

                    @Override
                    public boolean isNeedOtastatusProcess() {
                        return true;
                    }

                    @Override
                    public boolean isNeedOtaStartProcess() {
                        return true;
                    }
                }));

        // 7. read its SD card
        DeviceBean info = await(done -> DeviceClicent.getInstance().queryDeviceInfo(camera.getSerialNumber(), listener(done)));
        result.sdCard = info.sdCard;
        System.out.println("SD card: " + (info.sdCard == null ? "none" : info.sdCard.used + "/" + info.sdCard.total + " MB"));

        // 8. release
        A4xContext.getInstance().releaseA4xSdk();
        System.out.println("released");
        return result;
    }

    private static <T> IDeviceClient.ResultListener<T> listener(Consumer<T> done) {
        return (message, data) -> done.accept(data);
    }

    private static <T> CallBack<T> callBack(Consumer<T> done) {
        return new CallBack<T>() {
            @Override
            public void onSuccess(int code, String msg, T data) {
                done.accept(data);
            }

            @Override
            public void onError(int code, String msg) {
                throw new IllegalStateException(code + " " + msg);
            }
        };
    }

    /** Starts a call and runs the main thread until it has answered (up to 30 s). */
    private static <T> T await(Consumer<Consumer<T>> call) {
        Object[] answer = new Object[1];
        boolean[] answered = new boolean[1];
        call.accept(value -> {
            answer[0] = value;
            answered[0] = true;
        });
        long end = System.currentTimeMillis() + 30_000;
        while (!answered[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        @SuppressWarnings("unchecked")
        T value = (T) answer[0];
        return value;
    }
}
