package com.ai.guard.vicohome.modules.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.MultiItemDevice;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.modules.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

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

    /** Another account on the cloud (a friend who shares a camera); its id. */
    public static int otherUser(String email, String name) {
        CloudState state = cloud().state();
        state.signInNew(email, "secret1");
        CloudState.Account account = state.findAccount(email);
        account.name = name;
        return account.id;
    }

    /** The camera tab's list. */
    public static RecyclerView cameraList(Activity home) {
        return ((CustomerRecycleView) home.findViewById(R.id.recycle_view_device)).getRefreshableView();
    }

    /** Waits until the camera tab lists n cameras. */
    public static RecyclerView awaitCameras(Activity home, int n) {
        RecyclerView list = cameraList(home);
        Flow.waitUntil(n + " cameras", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && ((DeviceAdapter) list.getAdapter()).getData().size() == n);
        Flow.idle();
        return list;
    }

    /** The serial numbers the camera tab lists, in order. */
    public static List<String> listed(Activity home) {
        List<String> sns = new ArrayList<>();
        for (MultiItemDevice item : ((DeviceAdapter) cameraList(home).getAdapter()).getData()) {
            sns.add(((DeviceBean) item.getData()).getSerialNumber());
        }
        return sns;
    }

    /** Lays out a popup's content (Robolectric draws no popup windows) so its rows can be tapped. */
    public static View layOut(View content) {
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    /** The view of a dialog or window showing the text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest shown dialog of the class. */
    public static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return cls.cast(dialogs.get(i));
            }
        }
        return null;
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
