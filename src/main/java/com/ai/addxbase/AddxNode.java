package com.ai.addxbase;

import android.content.Context;

import com.ai.addxbase.cache.CacheDiskUtils;
import com.belvovia.common.utils.LocaleUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The cloud's nodes (production and staging of each region); toString() is the node's API host.
 * The region the user works in follows the chosen country (the locale saved under
 * CACHE_NODE_LOCALE when a region is picked, else the system locale).
 */
public enum AddxNode {
    PROD_NODE_CN("https://api-cn.vendor.example"),
    STRAGE_NODE_CN("https://api-stage-cn.vendor.example"),
    PROD_NODE_US("https://api-us.vendor.example"),
    STRAGE_NODE_US("https://api-stage-us.vendor.example"),
    PROD_NODE_EU("https://api-eu.vendor.example"),
    STRAGE_NODE_EU("https://api-stage-eu.vendor.example");

    /** Countries served by the EU node. */
    private static final List<String> EU_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR",
            "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE",
            "SI", "SK");

    private final String host;

    AddxNode(String host) {
        this.host = host;
    }

    /** The node's host; the setting "addx.node.<NAME>" (a system property) points it elsewhere. */
    @Override
    public String toString() {
        return System.getProperty("addx.node." + name(), host);
    }

    /** The chosen region's locale, else the system's. */
    public static Locale getCurrentLocale(Context context) {
        Serializable saved = CacheDiskUtils.getInstance(false).getSerializable("CACHE_NODE_LOCALE");
        if (saved instanceof Locale) {
            return (Locale) saved;
        }
        return LocaleUtil.getSystemLocale(context);
    }

    /** The region node of the current country: China, the EU countries, or US for all others. */
    public static Node getServiceNode(Context context) {
        String country = getCurrentLocale(context).getCountry();
        if (Locale.CHINA.getCountry().equals(country)) {
            return Node.CHINA;
        }
        if (EU_COUNTRIES.contains(country)) {
            return Node.EU;
        }
        return Node.US;
    }

    public enum Node {
        US, EU, CHINA
    }
}
