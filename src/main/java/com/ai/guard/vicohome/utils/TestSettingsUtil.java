package com.ai.guard.vicohome.utils;

import com.ai.guard.vicohome.BuildConfig;
import com.alipay.sdk.app.EnvUtils;

/** Switches that exist only in test builds (BuildConfig.showTestFunction). */
public final class TestSettingsUtil {

    private TestSettingsUtil() {
    }

    /** In a test build, Alipay payments go to Alipay's sandbox. */
    public static void openAliPaySandbox() {
        if (BuildConfig.showTestFunction) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
    }
}
