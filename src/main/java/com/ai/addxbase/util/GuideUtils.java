package com.ai.addxbase.util;

import com.ai.addxnet.ApiClient;

/** Web pages of the installation guides, on the app's cloud (the node the app talks to). */
public final class GuideUtils {
    private static final GuideUtils INSTANCE = new GuideUtils();

    private GuideUtils() {
    }

    public static GuideUtils getInstance() {
        return INSTANCE;
    }

    /** How to wire the doorbell to the house's chime (withPower: the guide for powered chimes). */
    public String getDoorbellGuide(boolean withPower) {
        return page("guide/doorbell" + (withPower ? "?power=1" : ""));
    }

    /** How to pair the doorbell with an indoor unit. */
    public String getIndoorUnitGuide() {
        return page("guide/indoorUnit");
    }

    private String page(String path) {
        String base = ApiClient.getInstance().getmBaseUrl();
        if (base == null) {
            return path;
        }
        return (base.endsWith("/") ? base : base + "/") + path;
    }
}
