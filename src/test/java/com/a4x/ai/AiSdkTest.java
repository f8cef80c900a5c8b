package com.a4x.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiSdkTest {

    @Test
    public void processImage_answersWithABrighterImage() {
        // a dark 2x2 RGB image, handed in as MagicPixManager does (no AiSdk.init before)
        byte[] image = {20, 40, 60, 80, 100, 120, 10, 10, 10, 50, 50, 50};
        byte[][] answer = new byte[1][];
        int[] answerCode = new int[1];

        AiSdk.imageEnhancer.processImage(image, 2, 2, (data, width, height, code) -> {
            assertEquals(2, width);
            assertEquals(2, height);
            answer[0] = data;
            answerCode[0] = code;
        });

        assertTrue(answerCode[0] > 0);
        assertEquals(image.length, answer[0].length);
        for (int i = 0; i < image.length; i++) {
            assertTrue("byte " + i, (answer[0][i] & 0xff) > (image[i] & 0xff));
        }
    }
}
