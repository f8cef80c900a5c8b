/*
 * Exercises camera sharing between two signed-up accounts, switching the app's signed-in user with
 * HelpRig.use before each side acts. The admin's invite screen draws a share QR code. The test
 * saves it as a PNG in the public Pictures folder, and the friend picks that picture from the
 * scanner's album. Native graphics mode makes the code bitmap real pixels, which the scanner then
 * decodes. The cloud's share routes record the pushes each account would receive. The tests read
 * those pushes and drive the request dialog, the result dialog, the guest screen and the admin's
 * removal of the friend. Other tests cover an expired code, a code the cloud rejects and a
 * rejected request.
 */
package com.ai.addxsettings.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addx.model.response.ShareDeviceBeanList;
import com.ai.addxbase.CallBack;
import com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity;
import com.ai.addxnet.ApiClient;
import com.ai.addxsettings.utils.PushHandlerUtils;
import com.ai.devicesharecore.DeviceShareCore;
import com.ai.deviceshareui.ui.HandlerShareRequestDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.HelpRig;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.dialog.ShareRequestResultDialog;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;
import com.belvovia.common.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cloud.ShareRoutes;

/**
 * Sharing a camera between two accounts: the admin shows a share QR code, the friend scans a
 * picture of it (from Mine's or the "+" menu's scanner), the admin answers the request (the dialog
 * of push 101), the friend is told (push 102) and reaches the camera; the admin removes the friend.
 * The screens are opened with the intents the settings hub, Mine and the push handler send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class ShareCameraTest {
    /**
     * The camera's serial number, owned by the ann account and created in the setup below.
     */
    private static final String SN = "CAM7";
    private HelpRig.Account ann;
    private HelpRig.Account bob;
    /**
     * The bean that the admin's share screens receive as DEVICE_BEAN, the same object registered
     * in the cloud's device store.
     */
    private DeviceBean garden;

    @Before
    public void twoAccountsAndAnnsCamera() {
        // Starts the test rig before each test, so each one begins with fresh accounts and shares.
        HelpRig.start();
        ann = HelpRig.signUp("ann@mail.example", "Ann");
        bob = HelpRig.signUp("bob@mail.example", "Bob");
        garden = new DeviceBean();
        garden.setSerialNumber(SN);
        garden.setDeviceName("Garden");
        Flow.cloud().state().deviceStore.add(Flow.cloud().state().findAccount(ann.email), garden);
    }

    /**
     * A view of the cloud's share records: pushes sent per account and the token lifetime.
     */
    private static ShareRoutes.Shares shares() {
        return ShareRoutes.Shares.of(Flow.cloud().state());
    }

    /** Ann, in the camera's share settings, invites: the share QR code, kept as a picture on Bob's phone. */
    private void annShowsTheShareCode() throws Exception {
        // Makes ann the app's signed-in account, so the invite is created for her camera.
        HelpRig.use(ann);
        DeviceSharedAdminActivity admin = Robolectric.buildActivity(DeviceSharedAdminActivity.class,
                new Intent().putExtra("DEVICE_BEAN", garden)).setup().get();
        Flow.tap(admin, R.id.tv_invite);
        InviteActivity invite = Flow.follow(InviteActivity.class);
        ImageView code = invite.findViewById(R.id.iv_qr_code);
        // The code arrives after the cloud issues a share token, so the test waits for the
        // drawable.
        Flow.waitUntil("the share QR code", () -> code.getDrawable() != null);
        // The expiry line must be visible while the code is shown.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.expired_time).getVisibility());
        keepOnBobsPhone(((BitmapDrawable) code.getDrawable()).getBitmap());
    }

    private static void keepOnBobsPhone(Bitmap picture) throws Exception {
        // The public Pictures folder is where the scanner's album looks. mkdirs makes sure the
        // folder exists before the file is written.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "share-code.png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the saved code.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Bob, from Mine's "scan a friend's code", reads the picture. */
    private ScanQrCodeOtherActivity bobScansTheCode() {
        HelpRig.use(bob);
        Activity mine = HelpRig.host();
        // False marks this as a plain share scan, not one made during registration.
        ScanQrCodeOtherActivity.Companion.startShareQr(mine, new Intent().putExtra("EXTRA_IS_FLOW_REGISTER", false));
        ScanQrCodeOtherActivity scan = Flow.follow(ScanQrCodeOtherActivity.class);
        // The button that scans a picture from the album instead of the camera.
        Flow.tap(scan, R.id.choose_qr_code);
        AlbumActivity album = HelpRig.followForResult(scan, AlbumActivity.class);
        ((GridView) album.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
        // Hands the album's chosen picture back to the scanner as its activity result.
        HelpRig.returnResult(scan, album);
        return scan;
    }

    /** Ann's app in front gets push 101: the dialog of her pending requests. */
    private HandlerShareRequestDialog annGetsTheRequest() {
        HelpRig.use(ann);
        // The cloud's last push to ann must be of the share-request type before her app asks for
        // the pending requests.
        assertEquals(Const.Notification.Type.TYPE_HANDLER_SHARE_REQUEST, shares().lastPushTo(ann.id).getIntValue("msgType"));
        // Makes the same call the push handler makes for that push type; it fetches the pending
        // requests and shows them in a dialog.
        PushHandlerUtils.getAllShareRequest(HelpRig.host());
        Flow.waitUntil("the share request dialog", () -> ShadowDialog.getLatestDialog() instanceof HandlerShareRequestDialog);
        return (HandlerShareRequestDialog) ShadowDialog.getLatestDialog();
    }

    private int bobsAccessTo(String sn) {
        HelpRig.use(bob);
        // Asks the cloud for the camera as bob. The result code is 0 on access and
        // DEVICE_NO_ACCESS otherwise.
        GetSingleDeviceResponse answer = ApiClient.getInstance().getSingleDevice(new SerialNoEntry(sn)).toBlocking().first();
        return answer.getResult();
    }

    /** Bob's device list: the cameras he owns and those shared with him. */
    private List<DeviceBean> bobsCameras() {
        HelpRig.use(bob);
        // Reads the list as bob, so it holds both the cameras he owns and those shared with him.
        return ApiClient.getInstance().listDevice(new BaseEntry()).toBlocking().first().getData().getList();
    }

    @Test
    public void annSharesHerCameraWithBobWhoSeesItAndAnnRemovesHimAgain() throws Exception {
        annShowsTheShareCode();
        ScanQrCodeOtherActivity scan = bobScansTheCode();
        Flow.waitUntil("the request sent", scan::isFinishing);
        // The scanner closes with RESULT_OK once the cloud has taken bob's request.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        HandlerShareRequestDialog request = annGetsTheRequest();
        assertEquals("Bob", ((TextView) request.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("bob@mail.example", ((TextView) request.findViewById(R.id.tv_user_email)).getText().toString());
        assertEquals("Garden", ((TextView) request.findViewById(R.id.tv_device_name)).getText().toString());
        request.findViewById(R.id.btn_accept).performClick();
        // Accepting sends the answer to the cloud; the dialog closes once the cloud has replied.
        Flow.waitUntil("the request answered", () -> !request.isShowing());

        // Bob's app gets push 102: who shares which camera; the camera is his to watch
        JSONObject push = shares().lastPushTo(bob.id);
        assertEquals(Const.Notification.Type.TYPE_RESULT_SHARE_REQUEST, push.getIntValue("msgType"));
        HelpRig.use(bob);
        Activity front = HelpRig.host();
        // Shows the dialog that push 102 leads to, filled from the push's shareInfo and device
        // fields.
        ShareRequestResultDialog.show(push.getJSONObject("shareInfo").getString("adminName"),
                push.getJSONObject("shareInfo").getString("adminEmail"), push.getJSONObject("device").getString("deviceName"));
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("Ann (ann@mail.example) shares Garden with you.",
                ((TextView) told.findViewById(com.ai.addxbase.R.id.tv_message)).getText().toString());
        List<DeviceBean> bobs = bobsCameras();
        assertEquals(1, bobs.size());
        DeviceBean shared = bobs.get(0);
        assertEquals("Garden", shared.getDeviceName());
        // The shared camera must be listed for him without admin rights.
        assertFalse("shared with him, not his", shared.isAdmin());
        // The guest screen shows who shared the camera, taken from the bean in his list.
        DeviceSharedGuestActivity guest = Robolectric.buildActivity(DeviceSharedGuestActivity.class,
                new Intent(front, DeviceSharedGuestActivity.class).putExtra("DEVICE_BEAN", shared)).setup().get();
        assertEquals("Shared with you by Ann (ann@mail.example)", Flow.text(guest, R.id.tv_shared_by));

        // Ann's share settings list Bob; she removes him
        HelpRig.use(ann);
        DeviceSharedAdminActivity admin = Robolectric.buildActivity(DeviceSharedAdminActivity.class,
                new Intent().putExtra("DEVICE_BEAN", garden)).setup().get();
        RecyclerView users = admin.findViewById(R.id.rv_shared_users);
        Flow.waitUntil("the shared users", () -> users.getAdapter().getItemCount() == 1);
        // Robolectric does not lay out views by itself. The list gets an exact 1080 by 1920
        // measure and layout so its rows are bound, because without a layout the view-holder
        // lookup below returns null.
        users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        users.layout(0, 0, 1080, 1920);
        View row = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        row.findViewById(R.id.tv_remove).performClick();
        // The right button of the confirmation dialog carries out the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        Flow.waitUntil("Bob removed", () -> users.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_no_shared_user).getVisibility());
        // After the removal, bob's request for the camera must be refused.
        assertEquals(Const.ResponseCode.DEVICE_NO_ACCESS, bobsAccessTo(SN));
        assertTrue(bobsCameras().isEmpty());
    }

    @Test
    public void anExpiredShareCodeIsRefused() throws Exception {
        // A token lifetime of zero makes every share code already expired when it is scanned.
        shares().tokenTtlMillis = 0;
        annShowsTheShareCode();
        ScanQrCodeOtherActivity scan = bobScansTheCode();
        Flow.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(scan.getString(R.string.share_qr_expired), ShadowToast.getTextOfLatestToast());
        // On an expired code the scanner shows the toast and stays open.
        assertFalse("the scanner stays open for another code", scan.isFinishing());
        // No request reaches ann, so the cloud has no push for her.
        assertNull("Ann is asked nothing", shares().lastPushTo(ann.id));
        assertEquals(Const.ResponseCode.DEVICE_NO_ACCESS, bobsAccessTo(SN));
    }

    /** A picture of the code alone that ZXing's search misses (this content) is still read: the cloud answers it. */
    @Test
    public void aSavedCodeTheSearchMissesIsStillRead() throws Exception {
        // Saves a code built directly from a fixed string that no share token issued. This test
        // runs no admin step, so that picture is the one the album offers.
        keepOnBobsPhone(BitmapUtils.generalQrCodeBitmap("6a214cc7b067f90295b0180a98eba8fc", 220));
        ScanQrCodeOtherActivity scan = bobScansTheCode();
        Flow.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // Reading the code gives a string the cloud refuses, and the scanner reports it with the
        // invalid-code toast.
        assertEquals(scan.getString(R.string.share_qr_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedRequestSharesNothing() throws Exception {
        annShowsTheShareCode();
        // Waits until the scanner closes, which means the cloud has taken bob's request.
        Flow.waitUntil("the request sent", bobScansTheCode()::isFinishing);
        HandlerShareRequestDialog request = annGetsTheRequest();
        request.findViewById(R.id.btn_reject).performClick();
        Flow.waitUntil("the request answered", () -> !request.isShowing());

        // A rejection sends no push to bob.
        assertNull("Bob is not told of a camera", shares().lastPushTo(bob.id));
        assertTrue(bobsCameras().isEmpty());
        // the answered request is no longer pending
        HelpRig.use(ann);
        // A one-element array lets the callback hand the list back to the test thread.
        List<?>[] pending = new List<?>[1];
        DeviceShareCore.getInstance().queryPreShareDeviceInfo(new CallBack<List<ShareDeviceBeanList.ShareDeviceBean>>() {
            @Override
            public void onSuccess(int code, String msg, List<ShareDeviceBeanList.ShareDeviceBean> data) {
                pending[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        Flow.waitUntil("Ann's pending requests", () -> pending[0] != null);
        // The rejected request no longer appears among ann's pending requests.
        assertTrue(pending[0].isEmpty());
    }
}
