package com.ai.addxbase;

/** The SDK's view of the app's configuration: whose app it runs in (the tenant). */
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
}
