package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.AddDeviceQRCodeActivity;
import com.ai.addxbind.devicebind.ui.ChooseWifiActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.feedbackui.ui.FeedbackActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.HelpRig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;
import zendesk.support.Request;
import zendesk.support.Support;

/** Feedback from the bind flow: the camera does not read the QR code, the user writes to support. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class BindFeedbackTest {

    @Test
    public void feedbackFromTheQrCodeStepReachesSupportAndReturnsToTheStep() {
        BindRig rig = new BindRig();
        HelpRig.start();
        AddDeviceQRCodeActivity first = QrBindTest.showQrCode(rig, BindRig.HOME_PASSWORD);
        // the link to support shows on a second try, 50 s into it: the first try fails (the camera
        // never sees the code), the user names the password as the fault and shows the code again
        rig.idle(50_000);
        Flow.tap(first, R.id.tv_next);
        ConnResultActivity failed = rig.startNext(ConnResultActivity.class);
        ((ViewGroup) failed.findViewById(R.id.rl_error_container)).getChildAt(0).performClick();
        ChooseWifiActivity retry = rig.startNext(ChooseWifiActivity.class);
        rig.idle(1000);
        BleBindTest.confirmPassword(retry, BindRig.HOME_PASSWORD);
        AddDeviceQRCodeActivity qr = rig.startNext(AddDeviceQRCodeActivity.class);
        rig.idle(50_000);

        Flow.tap(qr, R.id.feed_back_zendesk);
        FeedbackActivity feedback = HelpRig.followForResult(qr, FeedbackActivity.class);
        Flow.type(feedback, R.id.et_feedback, "The camera does not react to the QR code");
        Flow.tap(feedback, R.id.tv_submit);
        rig.waitUntil(feedback::isFinishing, 10_000);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());

        List<Request> requests = new ArrayList<>();
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> result) {
                requests.addAll(result);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
        assertEquals(1, requests.size());
        assertEquals("The camera does not react to the QR code", requests.get(0).getDescription());
        boolean fromBind = false;
        for (CustomField field : requests.get(0).getCustomFields()) {
            // the ticket's "from" field: the bind flow names no page, so it is "other"
            fromBind |= field.getId() == 360055704274L && "other".equals(field.getValueString());
        }
        assertTrue(fromBind);
    }
}
