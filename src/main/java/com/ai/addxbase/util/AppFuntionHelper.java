package com.ai.addxbase.util;

import com.ai.addxbase.A4xContext;

/** What this build of the app offers, by how it is run and by tenant. */
public final class AppFuntionHelper {
    private AppFuntionHelper() {
    }

    /** True when a host app runs this code as its SDK (A4xContext.initA4xSdk), not this app itself. */
    public static boolean isUseingInSDK() {
        return A4xContext.getInstance().getmIsThrid();
    }

    /** Whether the app shows paid-plan (VIP) offers; only a host app running the SDK turns them off. */
    public static boolean shouldShowVipInfo() {
        return !isUseingInSDK();
    }
}
