/*
 * Drives push registration from sign-in to unbind. PushWorld signs a user in on the cloud and in
 * the app, and an RxBus event makes the app start RegisterPushService. The test runs that service
 * by hand from the recorded intent, then polls until the cloud account holds a token, and checks
 * the channel and that the token is the user's id with environment node. Last, delAccount must
 * clear the static bind flag.
 */
package com.ai.guard.vicohome.notification;

import static com.ai.guard.vicohome.notification.PushWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.blankj.rxbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.CloudState;

/** Job 1: the push token reaches the cloud after sign-in, and log-out unbinds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PushRegisterTest {

    @Test
    public void signedInUserRegistersTheTokenAndLogOutUnbindsIt() {
        CloudState.Account account = PushWorld.signedIn("push@mail.example");

        RxBus.getDefault().post(new Object(), "SET_PUSH_RETRY_TIME");
        // Robolectric only records the service start and does not run it, so the test takes the
        // recorded intent and builds and starts the service itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegisterPushService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RegisterPushService.class, start).create().startCommand(0, 1);

        // no Google Play services here: TPNS, whose account is the user's id on this node
        waitUntil("the token on the cloud", () -> account.pushToken != null);
        assertEquals("301", account.pushChannel);
        assertEquals(AccountManager.getInstance().getSdkUserIdWithEnvNode(), account.pushToken);
        // The bind result is read from static state on RegisterPushService, so it carries across
        // into the delAccount call below.
        assertTrue(RegisterPushService.isBindAccountSuccess());

        // Unbinding is checked only through the static flag; the cloud account's token is not
        // asserted afterwards.
        RegisterPushService.delAccount(RuntimeEnvironment.getApplication());
        assertFalse(RegisterPushService.isBindAccountSuccess());
    }
}
