package com.ai.addxbase.util;

import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AddxNode;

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

    /** Tenant whose plans are per device (a plan covers a set number of cameras). */
    private static final String TENANT_PLAN_PER_DEVICE = "homeguard";
    /** Tenant that sells one unlimited plan. */
    private static final String TENANT_MONKEY = "monkey";

    /** Plans are paid with Alipay or WeChat Pay (the China region) instead of Google Play. */
    public static boolean isChinaPay() {
        return AddxNode.getServiceNode(A4xContext.getInstance().getmContext()) == AddxNode.Node.CHINA;
    }

    /** This tenant's plans cover a set number of cameras each, which the user assigns. */
    public static boolean userVipInfosMode1() {
        return TENANT_PLAN_PER_DEVICE.equals(A4xContext.getInstance().getmTenantId());
    }

    /** This tenant sells one unlimited plan. */
    public static boolean isAPPMonkey() {
        return TENANT_MONKEY.equals(A4xContext.getInstance().getmTenantId());
    }
}
