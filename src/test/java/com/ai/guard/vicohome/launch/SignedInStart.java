package com.ai.guard.vicohome.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;

import camera.Cameras;
import cloud.CloudState;
import cloud.DeviceRoutes;

/**
 * The start command's signed-in mode (-Dlaunch.signedIn=<email>): before the launcher opens, the
 * account is made on the cloud stand-in (password "secret1") with a location and two cameras (the
 * front door's camera stand-in switched on, the garden's off), and the app stores the user as
 * signed in, as after an earlier sign-in.
 */
final class SignedInStart {
    private SignedInStart() {
    }

    static String email() {
        String email = System.getProperty("launch.signedIn", "");
        return email.trim().isEmpty() ? null : email.trim();
    }

    static void signIn(String email) throws InterruptedException {
        CloudState state = CloudTestApp.cloud().state();
        String token = state.signInNew(email, "secret1");
        CloudState.Account account = state.findAccount(email);
        LocationBean home = DeviceRoutes.of(state).addLocation(account.id, "Home");
        camera(state, account, "DEMO-CAM-1", "Front door", home);
        camera(state, account, "DEMO-CAM-2", "Garden", home);
        Cameras.running().powerOn("DEMO-CAM-1");

        UserBean user = new UserBean();
        user.setId(account.id);
        user.setEmail(email);
        user.setName(account.name);
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
    }

    private static void camera(CloudState state, CloudState.Account owner, String sn, String name, LocationBean location) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(sn);
        bean.setDeviceName(name);
        bean.setAdminId(owner.id);
        bean.setUserId(owner.id);
        bean.setLocationId(location.getId());
        bean.deviceModel = new DeviceBean.DeviceModel();
        bean.deviceModel.streamProtocol = "webrtc";
        state.putDevice(bean);
    }

    /** Waits (up to 15 s, the cloud answers on its own threads) until the camera list shows its cards. */
    static void awaitCameras(Activity activity) throws InterruptedException {
        int listId = activity.getResources().getIdentifier("recycle_view_device", "id", activity.getPackageName());
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View view = activity.findViewById(listId);
            RecyclerView list = view == null ? null : (RecyclerView) ((com.ai.a4xstandarddesign.CustomerRecycleView) view).getRefreshableView();
            if (list != null && list.getChildCount() > 1) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
