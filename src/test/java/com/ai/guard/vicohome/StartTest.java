/*
 * Drives SplashActivity under Robolectric for two sign-in states and reads where it sends the user
 * from the intents recorded by the shadow application. With no stored sign-in, it hands on to the
 * sign-in/sign-up choice, and each of that screen's two buttons starts its own screen. With a user
 * stored through AccountManager, it starts the home screen, passes the notification extras along
 * and finishes itself.
 */
package com.ai.guard.vicohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.modules.mine.account.LoginActivity;
import com.ai.guard.vicohome.modules.mine.account.LoginAndRegisterActivity;
import com.ai.guard.vicohome.modules.mine.account.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start: MyApp boots, then the launcher sends the user on by sign-in state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class StartTest {

    @Test
    public void newUserSeesSignInAndSignUp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        // Each getNextStartedActivity call consumes a recorded intent, so each read here sees the
        // screen started by the step just before it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
        Activity choice = Robolectric.buildActivity(LoginAndRegisterActivity.class, next).setup().get();

        choice.findViewById(R.id.tv_sign_in).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen is built from its intent so its own setup runs, while the choice
        // screen stays alive, so its sign-up button can still be tapped next.
        Robolectric.buildActivity(LoginActivity.class, signIn).setup();

        choice.findViewById(R.id.tv_sign_up).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), signUp.getComponent().getClassName());
        Robolectric.buildActivity(RegisterActivity.class, signUp).setup();
    }

    @Test
    public void signedInUserGoesHomeWithTheNotificationExtras() {
        // The login info stored below (a user with id, email and token, and state set to 1) is
        // what separates this case from the first test, where nothing is stored and the choice
        // screen opens.
        UserBean user = new UserBean();
        user.setId(7);
        user.setEmail("ann@mail.example");
        TokenBean token = new TokenBean();
        token.setToken("t");
        user.setToken(token);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);

        // These extras arrive at SplashActivity as if from a notification, and the assertions
        // below check that the home intent carries the same serial and alarm flag.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("AUTO_LIVING_SN", "SN1")
                .putExtra("EXTRA_NOTIFICATION_DO_ALARM", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, fromNotification).setup().get();

        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // HomeActivity is checked by its class name string, so only the component of the recorded
        // intent is read.
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", home.getComponent().getClassName());
        assertEquals("SN1", home.getStringExtra("AUTO_LIVING_SN"));
        assertTrue(home.getBooleanExtra("EXTRA_NOTIFICATION_DO_ALARM", false));
        assertTrue(splash.isFinishing());
    }
}
