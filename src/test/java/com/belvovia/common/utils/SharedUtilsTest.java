/*
 * Checks small static helpers: colour blending and hex printing in ColorUtils, duration parsing
 * and day and month reading in TimeUtils, and Wi-Fi band and mobile generation mapping in
 * NetworkUtil.
 */
package com.belvovia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

    @Test
    public void colorsBlendChannelByChannelAndPrintAsHex() {
        assertEquals(Color.RED, ColorUtils.calculateColor(0f, Color.RED, Color.BLUE));
        assertEquals(Color.BLUE, ColorUtils.calculateColor(1f, Color.RED, Color.BLUE));
        // Halfway from black to white, each channel is 127.5; the asserted 0x80 per channel shows
        // it comes out as 128, with alpha kept at 0xFF.
        assertEquals(0xFF808080, ColorUtils.calculateColor(0.5f, Color.BLACK, Color.WHITE));
        // The boolean chooses whether the alpha byte is printed: false gives six digits, true
        // gives eight.
        assertEquals("112233", ColorUtils.toHexString(0xFF112233, false));
        assertEquals("80112233", ColorUtils.toHexString(0x80112233, true));
    }

    @Test
    public void durationTextsBecomeSeconds() {
        // The suffixes s, min and h scale to seconds, so 2min is 120 and 1h is 3600. A bare number
        // is already seconds, and both auto and null give 0.
        assertEquals(10, TimeUtils.getTimeByStr("10s"));
        assertEquals(120, TimeUtils.getTimeByStr("2min"));
        assertEquals(3600, TimeUtils.getTimeByStr("1h"));
        assertEquals(30, TimeUtils.getTimeByStr("30"));
        assertEquals(0, TimeUtils.getTimeByStr("auto"));
        assertEquals(0, TimeUtils.getTimeByStr(null));
    }

    @Test
    public void dayBeginsAtLocalMidnight() {
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2024, Calendar.MARCH, 5, 15, 30, 12);
        Calendar begin = Calendar.getInstance();
        // The afternoon time must map to 00:00:00 of the same day in the default time zone.
        begin.setTimeInMillis(TimeUtils.getDayBeginTime(afternoon.getTimeInMillis()));
        assertEquals(5, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, begin.get(Calendar.HOUR_OF_DAY) + begin.get(Calendar.MINUTE) + begin.get(Calendar.SECOND));
        // getMonth gives 3 for a time set with Calendar.MARCH, which Calendar itself numbers 2, so
        // TimeUtils counts months from 1.
        assertEquals(3, TimeUtils.getMonth(afternoon.getTimeInMillis()));
    }

    @Test
    public void networkBandsAndGenerations() {
        // 2412 MHz counts as the 2.4 GHz band and 5180 MHz does not.
        assertTrue(NetworkUtil.is24GHz(2412));
        assertFalse(NetworkUtil.is24GHz(5180));
        assertEquals(NetworkUtil.NetworkType.NETWORK_4G, NetworkUtil.mobileGeneration(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(NetworkUtil.NetworkType.NETWORK_3G, NetworkUtil.mobileGeneration(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(NetworkUtil.NetworkType.NETWORK_2G, NetworkUtil.mobileGeneration(TelephonyManager.NETWORK_TYPE_EDGE));
        // NR is not mapped to any generation and falls through to NETWORK_UNKNOWN.
        assertEquals(NetworkUtil.NetworkType.NETWORK_UNKNOWN, NetworkUtil.mobileGeneration(TelephonyManager.NETWORK_TYPE_NR));
    }
}
