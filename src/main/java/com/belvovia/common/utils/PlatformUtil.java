package com.belvovia.common.utils;

/** Another name for RomUtils.isHW. */
public final class PlatformUtil {
    public static boolean isHW() {
        return RomUtils.isHW();
    }
}
