/*
 * Robolectric tests that drive the assistant-linking screens against the cloud that CloudTestApp
 * serves. Each test starts from the setup's single account with two cameras and opens screens with
 * Flow. It then takes the intents the app starts and hands any return link through the manifest's
 * link resolution, building the resolved activity directly. Outcomes are checked on screen and in
 * the cloud's per-account set of linked assistants.
 */
package com.ai.addxavlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addxavlinkage.ui.AuthorizationActivity;
import com.ai.addxavlinkage.ui.LinkResultActivity;
import com.ai.addxavlinkage.ui.LinkageActivity;
import com.ai.addxavlinkage.ui.PlatformActivity;
import com.ai.addxsettings.ui.DeviceBaseInfoActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.HelpRig;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.utils.Utils;
import com.base.resmodule.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import cloud.CloudState;
import cloud.LinkageRoutes;

/**
 * Linking the cameras to a voice assistant: from Mine's "linkage" item (the intent it sends) to
 * Amazon's sign-in page and back through the app's result link, the cameras that work with Alexa,
 * the firmware update offered for one that does not, unlinking; and the assistant's own request to
 * link, on the app's consent link, waiting for the user to sign in first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class VoiceAssistantLinkageTest {
    /**
     * Ann's account: its email finds her account in the cloud state, and its id keys her set of
     * linked assistants.
     */
    private HelpRig.Account ann;

    @Before
    public void annWithTwoCameras() {
        HelpRig.start();
        ann = HelpRig.signUp("ann@mail.example", "Ann");
        CloudState state = Flow.cloud().state();
        // The two cameras go in this order with these firmware ids. The tests read Porch at
        // adapter position 0 as working with Alexa and Shed, on 1.0.3, at position 1 as offered
        // the update.
        state.deviceStore.add(state.findAccount(ann.email), camera("CAM1", "Porch", "1.2.0"));
        state.deviceStore.add(state.findAccount(ann.email), camera("CAM2", "Shed", "1.0.3"));
    }

    /**
     * Only the serial number, name and firmware id are set; every other field of the bean keeps
     * its default.
     */
    private static DeviceBean camera(String sn, String name, String firmware) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(sn);
        bean.setDeviceName(name);
        bean.setFirmwareId(firmware);
        return bean;
    }

    private Set<String> annsAssistants() {
        // The set is used live: tests assert on it, and aCameraWithOldFirmwareIsOfferedTheUpdate
        // adds to it to start out already linked.
        return LinkageRoutes.Links.of(Flow.cloud().state()).of(ann.id);
    }

    /** Mine's "linkage" item, then the assistant's row: its page. */
    private static PlatformActivity openAssistant(int row) {
        Activity mine = HelpRig.host();
        // Mine's linkage item is replayed by starting LinkageActivity from the host screen, and
        // Flow.follow then takes up the screen it opened.
        mine.startActivity(new Intent(mine, LinkageActivity.class));
        LinkageActivity linkage = Flow.follow(LinkageActivity.class);
        // The row is tapped only once the Alexa status text is non-empty, that is after the page
        // has shown the cloud's answer.
        Flow.waitUntil("the assistants' state", () -> Flow.text(linkage, R.id.tv_alexa_status).length() > 0);
        // The row argument is the view id of the assistant's row, R.id.tv_alexa or R.id.tv_google.
        Flow.tap(linkage, row);
        return Flow.follow(PlatformActivity.class);
    }

    private static RecyclerView cameraList(PlatformActivity page) {
        // CustomerRecycleView wraps the list; getRefreshableView unwraps the RecyclerView inside
        // it.
        RecyclerView list = (RecyclerView) ((CustomerRecycleView) page.findViewById(R.id.crv_support_devices)).getRefreshableView();
        // The expected count is tied to the setup's two cameras, so adding a camera there changes
        // this wait.
        Flow.waitUntil("the cameras", () -> list.getAdapter().getItemCount() == 2);
        // An explicit measure and layout at 1080 by 1920 pixels makes the list create holders for
        // positions 0 and 1. Without a layout, findViewHolderForAdapterPosition would return null
        // for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Intent appLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link is resolved as the platform would resolve it, and the assertion fails when no
        // manifest entry accepts it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest declares " + link, target);
        // Pinning the intent to the resolved activity lets a test assert the class and build that
        // activity directly.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return intent;
    }

    @Test
    public void annLinksAlexaThroughAmazonsSignInSeesHerCamerasAndUnlinks() {
        HelpRig.use(ann);
        PlatformActivity alexa = openAssistant(R.id.tv_alexa);
        // A visible bind button means the assistant is not linked; the Google page uses the same
        // view id.
        Flow.waitUntil("the not-linked page", () -> alexa.findViewById(R.id.tv_bind_alexa).getVisibility() == View.VISIBLE);
        assertEquals(alexa.getString(R.string.not_account_alexa_tips1), Flow.text(alexa, R.id.tv_empty));

        // no Alexa app on the phone: Amazon's sign-in page, which comes back to the app's result link
        Flow.tap(alexa, R.id.tv_bind_alexa);
        Flow.waitForScreen();
        // The tap starts a VIEW intent whose data is the sign-in address, carrying redirect_uri
        // and state as query parameters.
        Uri amazon = Flow.nextIntent().getData();
        assertEquals("www.amazon.com", amazon.getHost());
        // The return link is built as the sign-in page would build it: redirect_uri R and state S
        // give R?code=amazon-code-1&state=S. The state must be the one the cloud issued, since a
        // made-up one yields ERROR.
        Intent back = appLink(amazon.getQueryParameter("redirect_uri") + "?code=amazon-code-1&state=" + amazon.getQueryParameter("state"));
        assertEquals(LinkResultActivity.class.getName(), back.getComponent().getClassName());
        // The activity is built with the resolved intent rather than started through the host
        // screen.
        LinkResultActivity result = Robolectric.buildActivity(LinkResultActivity.class, back).setup().get();
        Flow.waitUntil("the link result", () -> result.findViewById(R.id.cl_linkresult).getVisibility() == View.VISIBLE);
        assertEquals("SUCCESS", Flow.text(result, R.id.tv_linkresult));
        assertTrue(annsAssistants().contains("amazon"));

        // linked: her cameras, one that works with Alexa, one that needs a firmware update first
        PlatformActivity linked = openAssistant(R.id.tv_alexa);
        RecyclerView cameras = cameraList(linked);
        View porch = cameras.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Porch", ((TextView) porch.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(linked.getString(R.string.interconnected), ((TextView) porch.findViewById(R.id.tv_device_statue)).getText().toString());
        View shed = cameras.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, shed.findViewById(R.id.tv_alexa_upgrade).getVisibility());

        Flow.tap(linked, R.id.tv_unbind);
        // The dialog's right button confirms the unlinking.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // The wait is on the success toast. Only after it does the test check the cloud's set and
        // the hidden unlink button.
        Flow.waitUntil("unlinked", () -> linked.getString(R.string.alexa_auth_cancel_succeed_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(annsAssistants().contains("amazon"));
        assertEquals(View.GONE, linked.findViewById(R.id.tv_unbind).getVisibility());
    }

    @Test
    public void annLinksGoogleThroughTheGoogleHomeApp() {
        HelpRig.use(ann);
        PlatformActivity google = openAssistant(R.id.tv_google);
        Flow.waitUntil("the not-linked page", () -> google.findViewById(R.id.tv_bind_alexa).getVisibility() == View.VISIBLE);
        Flow.tap(google, R.id.tv_bind_alexa);
        Flow.waitForScreen();
        Uri home = Flow.nextIntent().getData();
        assertEquals("home.google.example", home.getHost());
        // Same return-link construction as for Amazon, with the code google-code-1 and the state
        // echoed unchanged.
        Intent back = appLink(home.getQueryParameter("redirect_uri") + "?code=google-code-1&state=" + home.getQueryParameter("state"));
        LinkResultActivity result = Robolectric.buildActivity(LinkResultActivity.class, back).setup().get();
        Flow.waitUntil("the link result", () -> result.findViewById(R.id.cl_linkresult).getVisibility() == View.VISIBLE);
        assertEquals("SUCCESS", Flow.text(result, R.id.tv_linkresult));
        assertTrue(annsAssistants().contains("google"));
    }

    @Test
    public void aLinkResultTheCloudDidNotAskForLinksNothing() {
        HelpRig.use(ann);
        LinkResultActivity result = Robolectric.buildActivity(LinkResultActivity.class,
                appLink(LinkageRoutes.RESULT_LINK + "?code=amazon-code-1&state=made-up")).setup().get();
        Flow.waitUntil("the link result", () -> result.findViewById(R.id.cl_linkresult).getVisibility() == View.VISIBLE);
        assertEquals("ERROR", Flow.text(result, R.id.tv_linkresult));
        assertTrue(annsAssistants().isEmpty());
    }

    @Test
    public void aCameraWithOldFirmwareIsOfferedTheUpdate() {
        // Writing amazon into the cloud's set before signing in opens the page already linked,
        // skipping Amazon's sign-in.
        annsAssistants().add("amazon");
        HelpRig.use(ann);
        PlatformActivity alexa = openAssistant(R.id.tv_alexa);
        View shed = cameraList(alexa).findViewHolderForAdapterPosition(1).itemView;
        shed.findViewById(R.id.tv_alexa_upgrade).performClick();
        Flow.waitForScreen();
        Intent update = Flow.nextIntent();
        // The update is offered by opening the device info screen with the Shed camera under
        // DEVICE_BEAN and need_ota set to true.
        assertEquals(DeviceBaseInfoActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("CAM2", ((DeviceBean) update.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());
        assertTrue(update.getBooleanExtra("need_ota", false));
    }

    @Test
    public void theAssistantsConsentLinkWaitsForSignInAndReturnsToTheAssistant() {
        // signed out, Google Home opens the app's consent link
        Intent consent = appLink("https://link.vicohome.example/linkage/authorize?client_id=" + LinkageRoutes.GOOGLE_CLIENT_ID
                + "&response_type=code&scope=devices&state=g-42&redirect_uri=" + Uri.encode("https://oauth.google.example/r/vicohome"));
        assertEquals(AuthorizationActivity.class.getName(), consent.getComponent().getClassName());
        Robolectric.buildActivity(AuthorizationActivity.class, consent).setup();
        // Signed out, the consent screen sends the user to the splash screen with the type extra
        // 2.
        Intent splash = Flow.nextIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(2, splash.getIntExtra("type", 0));

        // the user signs in; the app opens its home and the consent again
        HelpRig.use(ann);
        // After sign-in, the consent intent comes out first and the home screen's second; both are
        // asserted in that order.
        Utils.singleMainActivity(HelpRig.host());
        Intent over = Flow.nextIntent();
        assertEquals(AuthorizationActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", Flow.nextIntent().getComponent().getClassName());
        // The consent screen is rebuilt from the intent that was handed back, then the user allows
        // it.
        AuthorizationActivity again = Robolectric.buildActivity(AuthorizationActivity.class, over).setup().get();
        Flow.tap(again, R.id.authorization_allow_tv);
        Flow.waitForScreen();
        Uri toGoogle = Flow.nextIntent().getData();
        // Allowing sends the user to the redirect_uri's host with the state g-42 echoed back and a
        // fresh code, and google is recorded as linked.
        assertEquals("oauth.google.example", toGoogle.getHost());
        assertEquals("g-42", toGoogle.getQueryParameter("state"));
        assertNotNull(toGoogle.getQueryParameter("code"));
        assertTrue(annsAssistants().contains("google"));
    }

    @Test
    public void allowingAnUnknownAssistantsConsentLinkEndsTheLoadingWithoutACrash() {
        // signed in, the user allows a consent link from a client the cloud does not know: the loading ends, the app stays up
        HelpRig.use(ann);
        // The client id unknown-client is one the cloud does not know.
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class,
                appLink("https://link.vicohome.example/linkage/authorize?client_id=unknown-client&response_type=code&scope=devices"
                        + "&state=u-1&redirect_uri=" + Uri.encode("https://oauth.google.example/r/vicohome"))).setup().get();
        Flow.tap(consent, R.id.authorization_allow_tv);
        // The dialog is taken right after the tap, so the wait below follows that loading dialog
        // even if another dialog appears later.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("the loading dialog was shown", loading instanceof LoadingDialog);
        Flow.waitUntil("the cloud's answer", () -> !loading.isShowing());
        // The refused consent leaves Ann's set of linked assistants empty.
        assertTrue(annsAssistants().isEmpty());
    }
}
