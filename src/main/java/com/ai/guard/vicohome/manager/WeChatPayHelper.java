package com.ai.guard.vicohome.manager;

/** WeChat Pay: the app id the app registers with WeChat before it sends a pay request. */
public final class WeChatPayHelper {
    public static final String APP_ID = "wx0000000000000000";

    private WeChatPayHelper() {
    }
}
