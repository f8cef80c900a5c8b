/*
 * Drives pan, tilt and preset positions on a camera that is playing in full screen. The joystick
 * is found by walking the view tree and given an explicit 280 by 280 layout so that touch
 * coordinates land on it; it is then pushed left and up, and the camera's pan and tilt are read
 * back. The preset list starts with only an add tile. Saving a name posts the preset, with a
 * base64 JPEG picture, to the cloud record, and the list then shows it beside the add tile. Moving
 * the camera away and tapping the preset must bring it back; in delete mode the same tap removes
 * it from the cloud. layOut runs before the list's children are read, because a RecyclerView only
 * creates rows during layout.
 */
package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.view.RockerView;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import camera.Camera;
import camera.Cameras;
import cloud.CloudState;

/** Job 4: pan/tilt with the joystick (left/right pans, up/down tilts), and preset positions saved (with their picture), used and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LivePanTiltTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void joystickTurnsTheCameraAndPresetsAreSavedUsedAndDeleted() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM4");
        Camera camera = LiveStandIns.cameraOn("CAM4");
        LiveAddxVideoView view = LiveStandIns.card();
        Activity activity = (Activity) view.getContext();
        LiveStandIns.play(view);
        LiveStandIns.tap(view.findViewById(R.id.iv_fullscreen));

        LiveStandIns.tap(view.findViewById(R.id.iv_rocker));
        RockerView rocker = find(view, RockerView.class);
        assertNotNull("the joystick opens", rocker);
        // Without an explicit measure and layout the view has no size under Robolectric, so the
        // centre point (140, 140) the gestures start from would fall outside it.
        rocker.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 280, 280);
        // left pans left, up tilts up (two steps of the camera's ROTATE_STEP each)
        push(rocker, 0, 140);
        // Pan must settle within 0.01 of -0.2 while tilt stays at 0, so a push left moves only one
        // axis.
        LiveStandIns.waitUntil("the camera to pan left", 10_000, () -> Math.abs(camera.pan() + 0.2f) < 0.01f);
        assertEquals(0f, camera.tilt(), 0.01f);
        // (140, 0) is the top centre, a push straight up.
        push(rocker, 140, 0);
        // Up gives a negative tilt here, while pan keeps the -0.2 it reached before.
        LiveStandIns.waitUntil("the camera to tilt up", 10_000, () -> Math.abs(camera.tilt() + 0.2f) < 0.01f);
        assertEquals(-0.2f, camera.pan(), 0.01f);
        // Captured after both moves, for comparison with the saved preset and with the later move
        // back to it.
        String saved = camera.coordinate();

        LiveStandIns.tap(view.findViewById(R.id.iv_menu));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LiveStandIns.clickRow(menu, activity.getString(R.string.preset_location));
        RecyclerView presets = presetList(menu);
        // One child means only the add tile, since this new user has no presets yet.
        LiveStandIns.waitUntil("the add tile", 10_000, () -> presets.getChildCount() == 1);
        presets.getChildAt(0).performClick();
        LiveStandIns.waitUntil("the name dialog", 10_000, () -> nameDialog() != null);
        Dialog nameDialog = nameDialog();
        ((EditText) nameDialog.findViewById(R.id.text_input_edit_text_pre_location)).setText("Gate");
        nameDialog.findViewById(R.id.tv_confirm).performClick();

        CloudState.DeviceRecord record = CloudTestApp.cloud().state().deviceRecord("CAM4");
        // The saved preset is read straight from the cloud's device record, where the save lands.
        LiveStandIns.waitUntil("the preset on the cloud", 10_000, () -> record.presets.size() == 1);
        PreLocationResponse.DataBean.PreLocationBean preset = record.presets.get(0);
        assertEquals("Gate", preset.rotationPointName);
        assertEquals(saved, preset.coordinate);
        // The data-URL prefix shows the picture was sent inline as base64 JPEG.
        assertTrue("with its picture", preset.thumbnailUrl.startsWith("data:image/jpeg;base64,"));

        // Two rows are the new preset and the add tile; layOut forces the list to bind them.
        LiveStandIns.waitUntil("the preset listed", 10_000, () -> layOut(presets) == 2);
        // Moves the camera off the preset, so reaching the saved coordinate again proves the tap
        // moved it.
        camera.moveTo("0,0");
        // After the save, row 0 is the preset, not the add tile.
        presets.getChildAt(0).performClick();
        LiveStandIns.waitUntil("the camera back at the preset", 10_000, () -> saved.equals(camera.coordinate()));

        // Puts the list into delete mode, so the next tap on row 0 deletes the preset instead of
        // moving the camera.
        menu.getContentView().findViewById(R.id.delete).performClick();
        layOut(presets);
        presets.getChildAt(0).performClick();
        LiveStandIns.waitUntil("the preset deleted on the cloud", 10_000, record.presets::isEmpty);
        // The list must still lay out at least one row once the preset is gone.
        assertNotEquals(0, layOut(presets));
    }

    private static Dialog nameDialog() {
        // Scans every dialog that was shown and accepts only one still showing with the name
        // field, so an earlier dismissed dialog cannot match.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.text_input_edit_text_pre_location) != null) return d;
        }
        return null;
    }

    private static RecyclerView presetList(PopupWindow menu) {
        View frame = menu.getContentView().findViewById(R.id.frame_rocker_position);
        // The preset list sits in the first child of frame_rocker_position, so its
        // recycle_view_menu is searched for there rather than in the main menu list.
        return ((ViewGroup) frame).getChildAt(0).findViewById(R.id.recycle_view_menu);
    }

    private static int layOut(RecyclerView list) {
        View root = list.getRootView();
        // 600 by 1200 is the same size that clickRow gives to popups.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 1200);
        return list.getChildCount();
    }

    /** Holds the joystick pushed to (x, y) for two moves, then lets go. */
    private static void push(View rocker, float x, float y) {
        // Each gesture starts at the centre of the 280 by 280 layout.
        touch(rocker, MotionEvent.ACTION_DOWN, 140, 140);
        touch(rocker, MotionEvent.ACTION_MOVE, x, y);
        touch(rocker, MotionEvent.ACTION_MOVE, x, y);
        touch(rocker, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order, root included: returns the first view of the type, or null
        // when the tree has none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
