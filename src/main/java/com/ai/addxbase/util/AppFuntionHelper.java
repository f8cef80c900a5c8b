package com.ai.addxbase.util;

import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AddxNode;

/** What this build of the app offers, by how it is run and by tenant. */
public final class AppFuntionHelper {
    /** The vendor's own app; every other tenant has a custom app. */
    private static final String MAIN_TENANT = "vicoo";
    private static final String DZEES_TENANT = "dzeesHome";
    private static final String UNIARCH_TENANT = "uniarchlife";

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

    /** Whether binding a camera offers its firmware update (not when a host app runs the SDK). */
    public static boolean supportBindDeviceUpdate() {
        return !isUseingInSDK();
    }

    // ---- home area: what the Mine page offers, by tenant ----

    private static final String ITRON_TENANT = "itroncam";
    private static final String PROVISION_TENANT = "provisionhome";
    private static final String ASKARI_TENANT = "askari";

    /** The Askari app buys plans on its own comparison screen. */
    public static boolean isAskariApp = ASKARI_TENANT.equals(tenant());

    /** Itron's app sends help to its own FAQ pages. */
    public static boolean isItron() {
        return ITRON_TENANT.equals(tenant());
    }

    /** Provision Home's app has no help center entry. */
    public static boolean isProvisionhome() {
        return PROVISION_TENANT.equals(tenant());
    }

    /** Feedback from the Mine page, where the help desk runs (not in an app hosting the SDK). */
    public static boolean supportMinePageFeedback() {
        return A4xContext.getInstance().isZendeskSDKEnable() && !A4xContext.getInstance().getmIsThrid();
    }
}
