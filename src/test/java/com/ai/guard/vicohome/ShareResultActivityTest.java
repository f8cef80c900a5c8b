/*
 * Checks, under Robolectric with CloudTestApp as the application, that one tap on the share result
 * screen's next button finishes both an image viewer opened earlier and the result screen.
 */
package com.ai.guard.vicohome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.addxsettings.imageDisplay.ImageDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The share result screen: its button closes the image viewer behind it, then itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ShareResultActivityTest {

    @Test
    public void nextClosesTheImageViewerAndItself() {
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class).setup().get();
        // Both activities are built and set up in this test, so the viewer is still alive under
        // the result screen, as the first assertion confirms.
        ShareResultActivity result = Robolectric.buildActivity(ShareResultActivity.class).setup().get();
        assertFalse(viewer.isFinishing());

        result.findViewById(R.id.tv_next).performClick();
        assertTrue(viewer.isFinishing());
        assertTrue(result.isFinishing());
    }
}
