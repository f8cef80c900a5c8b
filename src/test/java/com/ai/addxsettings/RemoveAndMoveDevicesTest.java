/*
 * Checks removing a camera and moving cameras between locations against the test cloud. The
 * removal test goes from the home screen's camera list through the settings hub, confirms the
 * dialog and waits until the cloud no longer has the camera and the home list is empty. The move
 * test seeds two cameras in one location and opens the multi-device location page with beans
 * fetched as another phone sees them. It picks a new location in one camera's row and checks that
 * only that camera moved. The helpers find the page's RecyclerView and lay it out by hand so rows
 * can be reached by adapter position.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.idle;
import static com.ai.guard.vicohome.Flow.otherPhone;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.RebindLocationForMultiDeviceActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.home.HomeStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cloud.DeviceStore;

/** Jobs 8 and 9: removing a camera from its settings, and moving several cameras to another location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class RemoveAndMoveDevicesTest {

    @Test
    public void removedCameraIsGoneFromCloudAndCameraList() {
        signedInWithCamera();
        HomeActivity home = HomeStandIns.startHome();
        // Waits until the home list shows the one signed-in camera before opening its settings.
        RecyclerView list = HomeStandIns.awaitCameras(home, 1);
        list.getChildAt(0).findViewById(R.id.item_setting).performClick();
        DeviceSettingActivity hub = follow(DeviceSettingActivity.class);

        tap(hub, R.id.tv_unbind_device);
        // Removal needs confirmation in a corner dialog whose right button reads "Confirm".
        TextView confirm = HomeStandIns.shown(CommonCornerDialog.class).findViewById(R.id.right);
        assertEquals("Confirm", confirm.getText().toString());
        confirm.performClick();
        // Both the cloud's deletion and the hub finishing are awaited, since either could come
        // first.
        waitUntil("the camera removed", () -> cloud().state().deviceStore.get(SettingsFlow.SN) == null && hub.isFinishing());
        waitUntil("the camera list without it", () -> HomeStandIns.listed(home).isEmpty());
    }

    @Test
    public void eachCameraMovesToTheChosenLocation() {
        // Adds a second camera to the same account and puts both in "Home", with "Cabin" as the
        // other location of the first camera's admin.
        DeviceStore.Device first = signedInWithCamera();
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber("SN0002");
        bean.setDeviceName("Garden");
        bean.setOnline(1);
        bean.deviceModel = new DeviceBean.DeviceModel();
        DeviceStore.Device second = cloud().state().deviceStore.add(cloud().state().findAccount(SettingsFlow.EMAIL), bean);
        LocationBean home = cloud().state().deviceStore.addLocation(first.adminId, "Home");
        LocationBean cabin = cloud().state().deviceStore.addLocation(first.adminId, "Cabin");
        first.bean.setLocationId(home.getId());
        second.bean.setLocationId(home.getId());

        RebindLocationForMultiDeviceActivity page = open(first, second);
        // Row 0 must show the first camera's current location, "Now in: Home", before any choice
        // is made.
        waitUntil("where it is", () -> row(page, 0) != null
                && "Now in: Home".equals(((android.widget.TextView) row(page, 0).findViewById(R.id.tv_current_location)).getText().toString()));
        // Choosing "Cabin" in row 1 must move only the second camera and finish the page; the
        // first stays in Home.
        choose(page, 1, "Cabin");
        waitUntil("the second moved", () -> second.bean.getLocationId() == cabin.getId() && page.isFinishing());
        assertEquals(home.getId(), first.bean.getLocationId());

        // The previous page has finished, so a new one is opened to move the first camera.
        RebindLocationForMultiDeviceActivity again = open(first, second);
        choose(again, 0, "Cabin");
        waitUntil("the first moved", () -> first.bean.getLocationId() == cabin.getId() && again.isFinishing());
    }

    /**
     * Fetches each camera from the cloud as another phone sees it, so the beans carry their
     * current locations. They go to the page as the "DEVICE_BEAN_LIST" extra, and setup runs the
     * activity through to resumed.
     */
    private static RebindLocationForMultiDeviceActivity open(DeviceStore.Device... devices) {
        ArrayList<DeviceBean> beans = new ArrayList<>();
        for (DeviceStore.Device d : devices) {
            beans.add(otherPhone().getSingleDevice(new SerialNoEntry(d.serialNumber)).toBlocking().first().getData());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebindLocationForMultiDeviceActivity.class);
        intent.putExtra("DEVICE_BEAN_LIST", beans);
        return Robolectric.buildActivity(RebindLocationForMultiDeviceActivity.class, intent).setup().get();
    }

    /** Taps the location offered in the row of the camera at position. */
    private static void choose(RebindLocationForMultiDeviceActivity page, int position, String location) {
        // Waits until the row at the position is laid out and shows the location's text.
        waitUntil("the locations", () -> {
            View row = row(page, position);
            return row != null && SettingsFlow.viewWithText(row, location) != null;
        });
        View offered = SettingsFlow.viewWithText(row(page, position), location);
        // Climbs from the text to the view that sits directly inside ll_location_container, so the
        // click lands on the option itself rather than on its label.
        while (((View) offered.getParent()).getId() != R.id.ll_location_container) {
            offered = (View) offered.getParent();
        }
        offered.performClick();
        idle();
    }

    private static View row(RebindLocationForMultiDeviceActivity page, int position) {
        // Lays the list out by hand at 1000x4000 so that holders exist. Returns null when no
        // holder is bound at the position, which callers treat as "not ready yet".
        RecyclerView list = findList(page.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Depth-first search from the root that returns the first RecyclerView in child order, or null
     * if the tree has none.
     */
    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
