package com.belvovia.common.utils;

import android.content.Context;

/**
 * Which store a tenant's app sells through. Stand-in for the MoMo wallet hand-off: no tenant of
 * this build pays through MoMo, and no wallet SDK is part of it, so parsePaymentInfo completes
 * nothing (the purchase stays unpaid).
 */
public final class PaymentUtil {
    private static final String DZEES_TENANT = "dzeesHome";

    public static boolean isMomoPay(String tenantId) {
        return false;
    }

    /** Whether this app's tenant pays through MoMo. */
    public static boolean isMomoPay() {
        return isMomoPay(com.ai.addxbase.A4xContext.getInstance().getmTenantId());
    }

    public static boolean isDzeesPay(String tenantId) {
        return DZEES_TENANT.equals(tenantId);
    }

    public static void parsePaymentInfo(Context context, PaymentData data) {
        Logger.w("PaymentUtil", "MoMo payment is not available; nothing paid for", data.paymentId);
    }

    /** What is handed to the wallet: tenant, product and price, or just a status check. */
    public static class PaymentData {
        public String tentId;
        public String paymentId;
        public boolean momoPayCheck;
        public String price;
    }
}
