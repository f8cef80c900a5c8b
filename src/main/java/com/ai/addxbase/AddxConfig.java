package com.ai.addxbase;

import android.os.Handler;

/**
 * The SDK's view of the app's configuration: whose app it runs in (the tenant), and the handler
 * of the app's main thread for delayed work.
 */
public final class AddxConfig {
    private static final AddxConfig INSTANCE = new AddxConfig();

    private AddxConfig() {
    }

    public static AddxConfig getInstance() {
        return INSTANCE;
    }

    public String getmTenantId() {
        return A4xContext.getInstance().getmTenantId();
    }

    public Handler getmApplicationHandler() {
        return SmartDeviceCore.getInstance().getmApplicationHandler();
    }
}
