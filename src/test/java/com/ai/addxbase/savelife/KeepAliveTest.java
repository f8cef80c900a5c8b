/*
 * Checks two keep-alive pieces under Robolectric: FloatViewService is started only once overlay
 * drawing is allowed, and only after a delay on the main looper, then adds a 4-wide overlay window
 * that its destruction removes. SaveLifeActivity opens as a 10 by 10 window with no dimming, and
 * finishes only when a new intent carries "close" set to true.
 */
package com.ai.addxbase.savelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ai.guard.vicohome.CloudTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Issue 12 job 6: the keep-alive pieces start and stop as their own code says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class KeepAliveTest {

    @Test
    public void floatViewShowsItsOverlayOnlyWhenAllowedAndRemovesItOnStop() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // With overlay drawing denied, even two seconds of main-looper time leave no service start
        // recorded.
        ShadowSettings.setCanDrawOverlays(false);
        FloatViewService.startFloatViewService(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("no overlay permission: not started", shadowApp.getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        FloatViewService.startFloatViewService(app);
        // Peeking leaves the start queue untouched, so the intent read after idling is the same
        // one the start call produced.
        assertNull("started a second later", shadowApp.peekNextStartedService());
        // One second of looper time is what lets the delayed start reach the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(FloatViewService.class.getName(), started.getComponent().getClassName());

        ServiceController<FloatViewService> service =
                Robolectric.buildService(FloatViewService.class, started).create();
        // The shadow lists every view added to the window manager; the loop keeps the last one of
        // overlay type.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = null;
        for (View v : windows.getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlay = v;
            }
        }
        assertEquals(4, overlay.getLayoutParams().width);
        // Destroying the service must take its overlay view out of the window manager.
        service.destroy();
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void saveLifeIsATinyCornerWindowThatClosesWhenTold() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SaveLifeActivity> screen = Robolectric.buildActivity(SaveLifeActivity.class).setup();
        WindowManager.LayoutParams window = screen.get().getWindow().getAttributes();
        assertEquals(10, window.width);
        assertEquals(10, window.height);
        assertEquals(0f, window.dimAmount, 0f);

        // A plain new intent keeps the screen open; only the "close" extra finishes it.
        screen.newIntent(new Intent(app, SaveLifeActivity.class));
        assertFalse(screen.get().isFinishing());
        screen.newIntent(new Intent(app, SaveLifeActivity.class).putExtra("close", true));
        assertTrue(screen.get().isFinishing());
    }
}
