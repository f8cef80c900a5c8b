package com.ai.addxbase.util;

/**
 * Pages the bind flow links to, from the app's configuration: the doorbell installation guides
 * (the same pages as GuideUtils gives the settings).
 */
public final class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    private ConfigHelper() {
    }

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    /** The doorbell's installation guide (withPower as in GuideUtils.getDoorbellGuide). */
    public String getDoorbellGuide(boolean withPower) {
        return GuideUtils.getInstance().getDoorbellGuide(withPower);
    }
}
