package com.ai.addxsettings;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.otherPhone;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.request.AccountEntry;
import com.ai.addx.model.response.LoginResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxsettings.ui.DeviceSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudState;
import cloud.DeviceStore;

/** A signed-in user with a camera on the cloud stand-in, and the settings opened as the app does. */
final class SettingsFlow {
    static final String EMAIL = "ann@mail.example";
    static final String PASSWORD = "Secret123";
    static final String SN = "SN0001";

    private SettingsFlow() {
    }

    /** Ann, signed in, with camera SN0001 ("Front door", online, awake, battery). */
    static DeviceStore.Device signedInWithCamera() {
        // what an earlier test left in the app's memory (the same process runs them all)
        com.ai.addxbase.cache.CacheDoubleUtils.getInstance(true).remove("CACHE_USER_CONFIG_" + SN);
        com.ai.addxsettings.utils.DeviceAttributes.getINSTANCE().setAttr(null);
        for (com.ai.addxsettings.manager.GlobalViewHelper.UpdateType type : com.ai.addxsettings.manager.GlobalViewHelper.UpdateType.values()) {
            com.ai.addxsettings.manager.GlobalViewHelper.getInstance().updateView(SN, type, com.ai.addxsettings.manager.GlobalViewHelper.State.SUCCESS, null);
        }
        // the user's plan, on whose coming the notification page asks for its kinds again
        com.ai.addxbase.mvvm.MineViewModel.sUserInfo = new androidx.lifecycle.MutableLiveData<>();
        CloudState.Account ann = cloud().state().createAccount("us", EMAIL, null, "Ann", PASSWORD);
        signIn(EMAIL);

        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(SN);
        bean.setDeviceName("Front door");
        bean.setOnline(1);
        bean.setAwake(1);
        bean.setBatteryLevel(80);
        bean.setFirmwareId("1.0.0");
        bean.setTimeZone("Europe/Berlin");
        bean.setNetworkName("HomeWifi");
        bean.deviceModel = new DeviceBean.DeviceModel();
        bean.deviceModel.canStandby = true;
        return cloud().state().deviceStore.add(ann, bean);
    }

    /** The account (password PASSWORD) is the app's signed-in user. */
    static void signIn(String email) {
        AccountEntry entry = new AccountEntry();
        entry.setEmail(email);
        entry.setPassword(PASSWORD);
        LoginResponse login = otherPhone().login(entry).toBlocking().first();
        assertEquals(0, login.getResult());
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(login.getData());
        AccountManager.getInstance().updateInfo(info);
    }

    /** The device as the app has it in its list (what a camera card holds). */
    static DeviceBean listEntry() {
        return otherPhone().getSingleDevice(new com.ai.addx.model.request.SerialNoEntry(SN)).toBlocking().first().getData();
    }

    /** Opens the device's settings as the camera card's "settings" button does. */
    static DeviceSettingActivity openHub() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class);
        intent.putExtra("DEVICE_BEAN", listEntry());
        return Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
    }

    /** The first view under root showing exactly this text. */
    static android.view.View viewWithText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the choice with this text in the dialog shown last. */
    static void choose(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View choice = viewWithText(dialog.getWindow().getDecorView(), text);
        org.junit.Assert.assertNotNull("no choice " + text, choice);
        choice.performClick();
        com.ai.guard.vicohome.Flow.idle();
    }

    /** The view of the page shown over the activity (the topmost fragment). */
    static android.view.View topPage(androidx.fragment.app.FragmentActivity activity) {
        java.util.List<androidx.fragment.app.Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1).getView();
    }

    /** The settings row (SettingItemView) titled text, on the page shown in front. */
    static com.ai.a4xstandarddesign.SettingItemView row(android.view.View root, String title) {
        android.view.View view = viewWithText(root, title);
        org.junit.Assert.assertNotNull("no row " + title, view);
        while (!(view instanceof com.ai.a4xstandarddesign.SettingItemView)) {
            view = (android.view.View) view.getParent();
        }
        return (com.ai.a4xstandarddesign.SettingItemView) view;
    }

    /** Flips a switch as a finger does (a pressed switch: the app sends the change). */
    static void flip(androidx.appcompat.widget.SwitchCompat toggle) {
        toggle.setPressed(true);
        toggle.toggle();
        toggle.setPressed(false);
        com.ai.guard.vicohome.Flow.idle();
    }

    /** Waits until the app holds the camera's attributes as the cloud has them now (the hub loads them). */
    static void waitForAttributes(DeviceStore.Device camera) {
        com.ai.guard.vicohome.Flow.waitUntil("the attributes", () -> {
            java.util.List<com.ai.settingcore.model.response.DeviceAttributesResponse.Modifiable> shown =
                    com.ai.addxsettings.utils.DeviceAttributes.getINSTANCE().getModifiableAttributes();
            if (!SN.equals(com.ai.addxsettings.utils.DeviceAttributes.getINSTANCE().getSerialNumber()) || shown == null
                    || shown.size() != camera.modifiable.size()) {
                return false;
            }
            for (int i = 0; i < shown.size(); i++) {
                if (!shown.get(i).name.equals(camera.modifiable.get(i).name)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits until the page has the answer to its own load of the camera's settings: till then its spinner takes no taps, and the answer redraws the page. */
    static void waitForSettings(com.ai.addxsettings.ui.BaseDeviceConfigActivity page) {
        androidx.lifecycle.LiveData<android.util.Pair<String, com.ai.addxbase.mvvm.RxViewModel.State>> load = page.getDeviceConfigViewModel().getFetchConfigLiveData();
        if (page.shouldLoadDeviceConfigOnCreate()) {
            com.ai.guard.vicohome.Flow.waitUntil("the page's settings", () -> load.getValue() != null && load.getValue().second != com.ai.addxbase.mvvm.RxViewModel.State.LOADING);
        }
    }

    /** Opens a settings screen for the device as its hub row does; a settings page once it has its settings. */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("DEVICE_BEAN", listEntry());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        if (page instanceof com.ai.addxsettings.ui.BaseDeviceConfigActivity) {
            waitForSettings((com.ai.addxsettings.ui.BaseDeviceConfigActivity) page);
        }
        return page;
    }
}
