/*
 * Returns TimeUtils' current formatted date string unchanged to callers of this class.
 */
package com.belvovia.common.utils;

/** Another name for TimeUtils.getCurrentDateFormat. */
public final class DateUtils {
    public static String getCurrentDateFormat() {
        return TimeUtils.getCurrentDateFormat();
    }
}
