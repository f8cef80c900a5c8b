/*
 * Follows where the camera tab leads: the plus menu's two bind entries, a card's settings and
 * replay buttons, a shared camera's settings down to its share page, and the warning before live
 * video on mobile data. Each test first puts a signed-in user and cameras on the cloud through
 * HomeStandIns. It then starts home and waits for the list, because cards exist only once the
 * cloud's list has arrived. Screens outside this module are checked by the class name of the next
 * started intent, not by running them.
 */
package com.ai.guard.vicohome.modules.home;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.awaitCameras;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.camera;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.share.DeviceSharedGuestActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.library.LibraryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import cloud.CloudState;

/** Job 4: what the camera tab hands on to: binding, a friend's camera, replay, settings, live on mobile data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class CameraActionsTest {

    /**
     * Taps the add button and returns the content of the popup it opened. Robolectric records the
     * latest popup window on the application, and the assertion fails at once if the tap showed
     * none.
     */
    private static View plusMenu(HomeActivity home) {
        home.findViewById(R.id.iv_add_device).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void plusMenuReplayAndSettingsHandOn() {
        int me = signedInUser();
        // The user is both admin and viewer of SN1, with location 0, so it lists as an own camera
        // with no location.
        camera("SN1", "Garden", me, me, 0);
        HomeActivity home = startHome();
        RecyclerView list = awaitCameras(home, 1);

        plusMenu(home).findViewById(R.id.add_new_device).performClick();
        assertEquals("com.ai.addxbind.devicebind.ui.BlankFinishActivity", Flow.nextScreen());
        plusMenu(home).findViewById(R.id.add_friend_device).performClick();
        assertEquals("com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity", Flow.nextScreen());

        list.getChildAt(0).findViewById(R.id.item_setting).performClick();
        // The settings screen gets the card's whole DeviceBean as a serializable extra under
        // DEVICE_BEAN, so its serial must match the tapped card.
        Intent settings = Flow.nextIntent();
        assertEquals("com.ai.addxsettings.ui.DeviceSettingActivity", settings.getComponent().getClassName());
        assertEquals("SN1", ((DeviceBean) settings.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());

        list.getChildAt(0).findViewById(R.id.item_replay).performClick();
        // Replay switches fragments inside home rather than starting a screen, so the looper runs
        // until idle before the current fragment is read.
        Flow.idle();
        assertTrue(home.getCurrentFragment() instanceof LibraryFragment);
        // The tab bar follows the switch: the library tab becomes selected and the device tab is
        // no longer selected.
        assertTrue(home.findViewById(R.id.tab_library).isSelected());
        assertFalse(home.findViewById(R.id.tab_device).isSelected());
    }

    /** Issue 24: a camera shared with the user names its admin, as the cloud gives it, on the guest's share page. */
    @Test
    public void aSharedCameraNamesItsAdminOnTheSharePage() {
        signedInUser();
        HomeStandIns.otherUser("bob@mail.example", "Bob");
        CloudState state = HomeStandIns.cloud().state();
        for (String sn : new String[]{"SN1", "SN2"}) {
            DeviceBean bean = new DeviceBean();
            bean.setSerialNumber(sn);
            bean.setDeviceName(sn.equals("SN1") ? "Garden" : "Hall");
            // Bob owns both cameras and the user is added to neither of them here.
            state.deviceStore.add(state.findAccount("bob@mail.example"), bean);
        }
        // Only SN1 is shared with the signed-in user, so the list waits for one card, not two.
        state.deviceStore.share("SN1", state.findAccount(HomeStandIns.EMAIL));
        HomeActivity home = startHome();
        RecyclerView list = awaitCameras(home, 1);

        Flow.tap(list.getChildAt(0).findViewById(R.id.item_setting));
        DeviceSettingActivity hub = Flow.follow(DeviceSettingActivity.class);
        Flow.tap(hub, R.id.share_item);
        DeviceSharedGuestActivity guest = Flow.follow(DeviceSharedGuestActivity.class);
        // The expected line joins the admin's name and email as the cloud holds them for Bob.
        assertEquals("Shared with you by Bob (bob@mail.example)", Flow.text(guest, R.id.tv_shared_by));
    }

    @Test
    public void warnsBeforeLiveVideoOverMobileData() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a connected LTE mobile network, the case in which the warning
        // is expected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        int me = signedInUser();
        camera("SN1", "Garden", me, me, 0);
        HomeActivity home = startHome();
        awaitCameras(home, 1);

        // the split view plays its first cameras by itself, but asks first on mobile data
        home.findViewById(R.id.iv_change_mode).performClick();
        // Split view starts its first cameras after a delay, so the main looper's clock moves on
        // 700 ms before the dialog is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        CommonCornerDialog warning = HomeStandIns.shown(CommonCornerDialog.class);
        assertEquals(home.getString(R.string.wlan_enable_play), ((TextView) warning.findViewById(R.id.tv_message)).getText().toString());
        // The preference is still on while the warning shows; tapping the dialog's right button
        // turns it off.
        assertTrue(SharePreManager.getInstance(home).showNetworkDialog());
        warning.findViewById(R.id.right).performClick();
        assertFalse(SharePreManager.getInstance(home).showNetworkDialog());
    }
}
