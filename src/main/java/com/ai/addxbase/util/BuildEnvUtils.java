/*
 * A single shared instance reads the environment name and the test-feature flag from BuildConfig;
 * isProdEnv maps that name through A4xContext.BuildEnv.parseEnv and compares the result with PROD.
 */
package com.ai.addxbase.util;

import com.ai.addxbase.A4xContext;
import com.ai.guard.vicohome.BuildConfig;

/** The build environment the app was built for ("test", "staging" or "prod-k8s"). */
public final class BuildEnvUtils {
    private static final BuildEnvUtils INSTANCE = new BuildEnvUtils();

    private BuildEnvUtils() {
    }

    public static BuildEnvUtils getInstance() {
        return INSTANCE;
    }

    public String getEnv() {
        return BuildConfig.buildEnv;
    }

    public boolean isProdEnv() {
        return A4xContext.BuildEnv.parseEnv(getEnv()) == A4xContext.BuildEnv.PROD;
    }

    public boolean showTestFunction() {
        return BuildConfig.showTestFunction;
    }
}
