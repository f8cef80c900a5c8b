package com.ai.guard.vicohome.modules.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.modules.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudServer;
import cloud.CloudState;
import cloud.DeviceRoutes;

/**
 * What the home tests share: a user signed in on the cloud stand-in and stored as signed in by
 * the app, their cameras and locations on the cloud, and the app's start from the launcher to the
 * home screen.
 */
public final class HomeStandIns {
    public static final String EMAIL = "home@mail.example";

    private HomeStandIns() {
    }

    public static CloudServer cloud() {
        return CloudTestApp.cloud();
    }

    /** Signs the user in on the cloud and stores them as signed in; their account id. */
    public static int signedInUser() {
        CloudState state = cloud().state();
        String token = state.signInNew(EMAIL, "secret1");
        CloudState.Account account = state.findAccount(EMAIL);
        account.name = "Ann";
        UserBean user = new UserBean();
        user.setId(account.id);
        user.setEmail(EMAIL);
        user.setName("Ann");
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
        return account.id;
    }

    /** A camera on the cloud: the admin's, and seen by userId too when that is another account. */
    public static DeviceBean camera(String sn, String name, int adminId, int userId, int locationId) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(sn);
        bean.setDeviceName(name);
        bean.setAdminId(adminId);
        bean.setUserId(userId);
        bean.setAdminName(adminId == userId ? "Ann" : "Bob");
        bean.setLocationId(locationId);
        bean.setOnline(1);
        bean.deviceModel = new DeviceBean.DeviceModel();
        bean.deviceModel.streamProtocol = "webrtc";
        cloud().state().putDevice(bean);
        return bean;
    }

    public static LocationBean location(int userId, String name) {
        return DeviceRoutes.of(cloud().state()).addLocation(userId, name);
    }

    /** The app's start: the launcher, which hands a signed-in user on to the home screen. */
    public static HomeActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Flow.idle();
        return controller.get();
    }
}
