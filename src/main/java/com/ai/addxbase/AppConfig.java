package com.ai.addxbase;

/** Per-node settings a third-party host app receives: help-desk and analytics keys. */
public class AppConfig {
    public String appId;
    public String clientId;
    public String zendeskHost;
    public String countlyKey;
    public String countlyServer;
}
