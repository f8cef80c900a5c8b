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
        RemoteMessage message = new RemoteMessage.Builder("app@fcm.example")
                .setData(PushMessages.motion(CloudTestApp.cloud().state(), rec)).build();
        Robolectric.buildService(FcmMessageReceiver.class).create().get().onMessageReceived(message);
    }
}
