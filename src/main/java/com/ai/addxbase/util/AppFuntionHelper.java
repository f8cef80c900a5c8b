package com.ai.addxbase.util;

import com.ai.addxbase.A4xContext;

/** What the app offers depends on whose app it is (the tenant) and how it runs. */
public final class AppFuntionHelper {
    /** The vendor's own app; every other tenant has a custom app. */
    private static final String MAIN_TENANT = "vicoo";
    private static final String DZEES_TENANT = "dzeesHome";
    private static final String UNIARCH_TENANT = "uniarchlife";

    private AppFuntionHelper() {
    }

    private static String tenant() {
        return A4xContext.getInstance().getmTenantId();
    }

    public static boolean isUniarLift() {
        return UNIARCH_TENANT.equals(tenant());
    }

    /** A tenant's own app, other than Dzees. */
    public static boolean isCustomAppExcludeDzees() {
        return !MAIN_TENANT.equals(tenant()) && !DZEES_TENANT.equals(tenant());
    }

    /** Whether binding a camera offers its firmware update (not when the app hosts the SDK for another app). */
    public static boolean supportBindDeviceUpdate() {
        return !A4xContext.getInstance().getmIsThrid();
    }
}
