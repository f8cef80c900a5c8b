package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.home.HomeStandIns;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import camera.Camera;
import camera.Cameras;
import cloud.CloudServer;

/**
 * What the live tests share: a user signed in on the cloud stand-in and in the app, a camera of
 * theirs on the cloud and its camera stand-in, and its card on the home screen.
 */
final class LiveStandIns {
    static int userId;

    private LiveStandIns() {
    }

    /** Signs a new user in (cloud and app) and gives them a WebRTC camera with pan/tilt, light and siren. */
    static DeviceBean signedInUserWithCamera(String sn) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CloudServer cloud = CloudTestApp.cloud();
        String token = cloud.state().signInNew("live@mail.example", "secret1");
        userId = cloud.state().findAccount("live@mail.example").id;
        UserBean user = new UserBean();
        user.setId(userId);
        user.setEmail("live@mail.example");
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);

        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(sn);
        bean.setDeviceName("Garden");
        bean.setUserId(userId);
        bean.setAdminId(userId);
        bean.setOnline(1);
        bean.setAwake(1);
        bean.deviceModel = new DeviceBean.DeviceModel();
        bean.deviceModel.streamProtocol = "webrtc";
        bean.deviceModel.canRotate = true;
        bean.deviceModel.whiteLight = true;
        bean.deviceModel.supportMotionTrack = true;
        bean.deviceSupport = new DeviceBean.DeviceSupport();
        bean.deviceSupport.deviceSupportAlarm = true;
        bean.deviceSupport.deviceSupportResolution = Arrays.asList("AUTO", "SD", "HD");
        cloud.state().putDevice(bean);
        return bean;
    }

    static Camera cameraOn(String sn) throws InterruptedException {
        Camera camera = Cameras.running().powerOn(sn);
        camera.setFps(10);
        return camera;
    }

    /** The camera's card on the home screen, from the app's start: its live view, with CameraFragment's callbacks. */
    static LiveAddxVideoView card() {
        HomeActivity home = HomeStandIns.startHome();
        RecyclerView list = HomeStandIns.awaitCameras(home, 1);
        return (LiveAddxVideoView) ((ViewGroup) list.getChildAt(0).findViewById(com.ai.guard.vicohome.R.id.rl_parent)).getChildAt(0);
    }

    /** Taps a view as a user can: only one that is shown and enabled. */
    static void tap(android.view.View view) {
        com.ai.guard.vicohome.Flow.tap(view);
    }

    /** Starts the card's live view and waits for the picture. */
    static void play(LiveAddxVideoView view) throws InterruptedException {
        tap(view.findViewById(com.ai.addxvideo.R.id.start));
        waitUntil("the live picture", 20_000, view::isPlaying);
    }

    /** Lays a popup's content out (as its window would) and clicks the row showing this text. */
    static void clickRow(android.widget.PopupWindow popup, String text) {
        android.view.View content = popup.getContentView();
        content.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 600, 1200);
        androidx.recyclerview.widget.RecyclerView list = content.findViewById(com.ai.addxvideo.R.id.recycle_view_menu);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView label = row.findViewById(com.ai.addxvideo.R.id.tv_text);
            if (label != null && text.contentEquals(label.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Runs the main looper until the condition holds (real time: the stand-ins run on their own threads). */
    static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
