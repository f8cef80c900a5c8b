/*
 * Shows the doorbell call popup over a plain BaseActivity and checks both of its buttons. showCall
 * builds a NotifyBean with the serial number, title, content and call time, wraps it in a Bundle
 * inside an intent, and hands that to a new PirCallDialogFragment through handlerIntent before
 * committing it. Answering must close the popup and start ShowDoorbellPushLiveActivity carrying
 * the serial number and call time, and that page must then play the camera's live picture until it
 * is stopped. Hanging up must close the popup, silence the ring and start nothing.
 */
package com.ai.guard.vicohome.weiget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.addxvideo.addxvideoplay.DoorbellPushLiveAddxVideoView;
import com.ai.addxvideo.addxvideoplay.LiveStandInsAccess;
import com.ai.addxvideo.addxvideoplay.addxplayer.doorbell.DoorbellHelper;
import com.ai.addxvideo.doorbell.ShowDoorbellPushLiveActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.notification.NotifyBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;


import camera.Camera;
import camera.Cameras;

/** Job 7: the doorbell's call popup over the screen in front answers into the live call, or hangs up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PirCallDialogTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        // Shuts down the cameras a test switched on, so none keep running into the next test.
        Cameras.stop();
    }

    @Test
    public void answerOpensTheLiveCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Audio recording permission is granted before the live call page is built from the intent
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveStandInsAccess.signedInUserWithCamera("BELL2");
        Camera camera = LiveStandInsAccess.cameraOn("BELL2");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // The call time passed here must come back unchanged as the DOORBELL_CALL_TIME extra.
        Dialog popup = showCall(screen, "BELL2", 1_700_000_000);
        // The popup shows the bean's title as the camera name and its content as the title line.
        assertEquals("Front door", ((TextView) popup.findViewById(R.id.tv_camera_name)).getText().toString());
        assertEquals("Someone is at the door", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());

        popup.findViewById(R.id.answer).performClick();
        // Idling the main looper runs the work the click posted, so the dismissal and the activity
        // start are done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Robolectric records the started activity instead of launching it, so the test builds the
        // page itself from this intent.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowDoorbellPushLiveActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("BELL2", call.getStringExtra("DEVICE_SERIAL_NO"));
        assertEquals(1_700_000_000, call.getIntExtra("DOORBELL_CALL_TIME", 0));
        ActivityController<ShowDoorbellPushLiveActivity> controller = Robolectric.buildActivity(ShowDoorbellPushLiveActivity.class, call).setup();
        ShowDoorbellPushLiveActivity page = controller.get();
        // Waits up to 30 s for the video view to report playing; after that the camera must count
        // exactly one live viewer.
        LiveStandInsAccess.waitUntil("the call's live picture", 30_000, () ->
                ((DoorbellPushLiveAddxVideoView) page.findViewById(com.ai.addxvideo.R.id.doorbell_videoview)).isPlaying());
        assertEquals(1, camera.liveViewers());
        page.findViewById(com.ai.addxvideo.R.id.ll_doorbell_stop_btn).performClick();
        // The stop button must end the stream, which shows as the camera's viewer count dropping
        // to zero.
        LiveStandInsAccess.waitUntil("the camera to stop streaming", 30_000, () -> camera.liveViewers() == 0);
        // Taking the page through pause, stop and destroy runs its teardown as well.
        controller.pause().stop().destroy();
    }

    @Test
    public void hangUpClosesThePopupAndSilencesTheRing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports an 800 ms duration with no preparation delay, so the ringtone
        // player can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        LiveStandInsAccess.signedInUserWithCamera("BELL1");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The ring is started before the popup appears, as when a call arrives.
        DoorbellHelper.Companion.getINSTANCE().playLocalDoorBell("BELL1");
        assertNotNull("the ringtone plays", LiveStandInsAccess.ringtone());

        Dialog popup = showCall(screen, "BELL1", 1_700_000_000);
        popup.findViewById(R.id.handUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertNull("the ringtone stops", LiveStandInsAccess.ringtone());
        // Hanging up must remove the fragment as well, not only hide its dialog.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PirCallDialogFragment"));
        assertNull("nothing is opened", shadowOf(app).getNextStartedActivity());
    }

    /** Shows the popup the way a host screen does: the call's intent handed to a new fragment, then added. */
    private static Dialog showCall(BaseActivity screen, String sn, int callTime) {
        NotifyBean bean = new NotifyBean("doorbell", "fcm");
        bean.setTitle("Front door");
        bean.setContent("Someone is at the door");
        bean.setTimestamp(callTime);
        bean.getDevice().setSerialNumber(sn);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_NOTIFY_BEAN", bean);
        Intent intent = new Intent(screen, PirCallDialog.class);
        intent.putExtra("EXTRA_BUNDLE", bundle);
        PirCallDialogFragment fragment = new PirCallDialogFragment();
        // The intent is handed over before the commit, the same order a host screen uses.
        fragment.handlerIntent(intent);
        // commitNow adds the fragment at once; the looper idle after it lets the dialog show
        // before getDialog is read.
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "PirCallDialogFragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = fragment.getDialog();
        assertTrue(popup.isShowing());
        return popup;
    }
}
