package com.ai.guard.vicohome.notification;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;

import cloud.CloudState;
import cloud.LibraryRoutes;
import cloud.PushMessages;

import com.ai.addx.model.DeviceBean;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

/** What the push tests share: a user signed in on the cloud stand-in and in the app. */
final class PushWorld {
    private PushWorld() {
    }

    static CloudState.Account signedIn(String email) {
        CloudState state = CloudTestApp.cloud().state();
        String token = state.signInNew(email, "Secret123");
        CloudState.Account account = state.findAccount(email);
        UserBean user = new UserBean();
        user.setId(account.id);
        user.setEmail(email);
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
        return account;
    }

    /** A camera of the user's with one recording of the given motion event; returns the recording. */
    static LibraryRoutes.Recording cameraWithRecording(CloudState.Account account, String sn, String videoEvent) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(sn);
        bean.setDeviceName("Garden");
        bean.setUserId(account.id);
        bean.setAdminId(account.id);
        CloudTestApp.cloud().state().putDevice(bean);
        return LibraryRoutes.of(CloudTestApp.cloud().state()).addRecording(sn, System.currentTimeMillis() / 1000, 10, "person", videoEvent);
    }

    /** The cloud's motion message for the recording, delivered to the app as FCM does. */
    static void deliverMotion(LibraryRoutes.Recording rec) {
        deliver(PushMessages.motion(CloudTestApp.cloud().state(), rec));
    }

    /** Delivers the data as FCM does: a RemoteMessage, handed over on the service's worker thread. */
    static void deliver(java.util.Map<String, String> data) {
        RemoteMessage message = new RemoteMessage.Builder("app@fcm.example").setData(data).build();
        FcmMessageReceiver receiver = Robolectric.buildService(FcmMessageReceiver.class).create().get();
        Thread worker = new Thread(() -> receiver.onMessageReceived(message));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds; up to 30 s (slow CI machines). */
    static void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            com.ai.guard.vicohome.Flow.idle();
        }
    }
}
