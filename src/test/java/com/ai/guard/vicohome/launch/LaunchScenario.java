package com.ai.guard.vicohome.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.ai.guard.vicohome.CloudTestApp;

/**
 * "Starts the program" under Robolectric: the cloud stand-in and the app pointed at it
 * (CloudTestApp, which is MyApp; with -Dlaunch.signedIn=<email> a user with two cameras is stored
 * as signed in first, see SignedInStart), then the
 * MAIN/LAUNCHER activity, then every activity it hands on to, until one stays; prints that
 * activity and the texts it shows, and writes a PNG of its window.
 * Not a unit test (its name matches no surefire include); run by AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = CloudTestApp.class)
public class LaunchScenario {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        if (SignedInStart.email() != null) SignedInStart.signIn(SignedInStart.email());
        Activity activity = start(intent);
        for (int hops = 0; hops < 5; hops++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break; // system screens (settings, permissions) stay out
            activity = start(next);
        }
        if (SignedInStart.email() != null) SignedInStart.awaitCameras(activity);
        File png = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
        Screenshots.INSTANCE.capture(activity, png);
        System.out.println("Launched application " + app.getClass().getName()
                + ", activity reached: " + activity.getClass().getName());
        System.out.println("Texts shown: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("launch.idleMs", 500)));
        return controller.get();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }
}
