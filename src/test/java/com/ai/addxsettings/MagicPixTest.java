/*
 * Checks the picture-enhancement path from sign-in onward. The phone's AI capability query must
 * answer, a plain dark bitmap must come back brighter in every channel, and the video renderer
 * must brighten a dark frame only after its AI switch is turned on. One-element arrays let the
 * callbacks hand their data back to the test. The Answer callback stores successful data and fails
 * the test on any error.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.a4x.player.A4xVideoViewRender;
import com.ai.addx.model.MagicPixBean;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.MagicPixManager;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

/** Issue 8 job 8: MagicPix enabled for the phone brightens a picture, and the stream once the renderer's switch is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class MagicPixTest {

    @Test
    public void enabledForThePhoneItBrightensPicturesAndTheSwitchedOnStream() {
        signedInWithCamera();
        MagicPixManager magicPix = MagicPixManager.Companion.getSInstance();
        MagicPixBean[] capability = new MagicPixBean[1];
        // The capability answer may come later, so it is awaited before any enhancement is asked
        // for.
        magicPix.queryAiCapability(new Answer<MagicPixBean>(data -> capability[0] = data));
        waitUntil("the phone's AI capability", () -> capability[0] != null);

        // A 4x2 bitmap filled with rgb(40, 60, 80); every channel of the result at (1, 1) must
        // exceed these values.
        Bitmap dark = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.rgb(40, 60, 80));
        Bitmap[] brighter = new Bitmap[1];
        magicPix.magicPixImage(dark, new Answer<Bitmap>(data -> brighter[0] = data));
        // The result is read straight away, so the test relies on the image answer arriving during
        // the call.
        int pixel = brighter[0].getPixel(1, 1);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 40 && Color.green(pixel) > 60 && Color.blue(pixel) > 80);

        A4xVideoViewRender render = new A4xVideoViewRender(RuntimeEnvironment.getApplication());
        render.init(new A4xVideoViewRender.RenderEventListener() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int width, int height, int rotation) {
            }
        });
        render.onFrame(darkFrame());
        // Green at (1, 1) with AI off is the baseline; the same dark frame with AI on must give an
        // AI result of 1 and a higher green value.
        int off = Color.green(render.getLastFrameBitmap().getPixel(1, 1));
        render.setAIEnable(true);
        render.onFrame(darkFrame());
        assertEquals(1, render.getAIResult());
        assertTrue(Color.green(render.getLastFrameBitmap().getPixel(1, 1)) > off);
    }

    /** A dark grey 4x2 I420 frame. */
    private static VideoFrame darkFrame() {
        // All 8 luma bytes are 50, and both chroma planes hold 2 bytes each (4x2 halved each way
        // gives 2x1) set to 128 for no colour, which makes the frame dark grey.
        JavaI420Buffer buffer = JavaI420Buffer.allocate(4, 2);
        for (int i = 0; i < 8; i++) {
            buffer.getDataY().put(i, (byte) 50);
        }
        for (int i = 0; i < 2; i++) {
            buffer.getDataU().put(i, (byte) 128);
            buffer.getDataV().put(i, (byte) 128);
        }
        return new VideoFrame(buffer, 0, 0);
    }

    /** Keeps the data of a successful answer. */
    private static final class Answer<T> implements CallBack<T> {
        private final java.util.function.Consumer<T> keep;

        /**
         * The consumer receives the data of each successful answer, which the test stores in its
         * one-element arrays.
         */
        Answer(java.util.function.Consumer<T> keep) {
            this.keep = keep;
        }

        @Override
        public void onSuccess(int code, String msg, T data) {
            keep.accept(data);
        }

        @Override
        public void onError(int code, String msg) {
            // Any error answer fails the test at once with its code and message.
            fail("error " + code + " " + msg);
        }
    }
}
