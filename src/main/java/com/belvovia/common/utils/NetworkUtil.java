/*
 * Reports the device's active connection and Wi-Fi state from the system connectivity, telephony
 * and Wi-Fi services. The connection checks and getNetworkType go through activeNetworkInfo, which
 * reads the active network's info from ConnectivityManager. getNetworkType sorts a connected
 * network by transport, and for mobile it passes the radio subtype to mobileGeneration to get a
 * 2G, 3G or 4G bucket. Wi-Fi switching uses the WifiManager below Android 10 and opens the system
 * Wi-Fi panel from then on. No state is kept between calls.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

    /**
     * NETWORK_NO means there is no connected active network. NETWORK_UNKNOWN means a network is
     * connected but its transport, or its mobile subtype, is not listed in the switches below.
     */
    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Unlike isConnected, this returns false for a null context and never reaches
     * activeNetworkInfo, which calls getSystemService on the context.
     */
    public static boolean isNetworkAvailable(Context context) {
        return context != null && isConnected(context);
    }

    public static boolean isMobileData(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean is4G(Context context) {
        return getNetworkType(context) == NetworkType.NETWORK_4G;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetworkInfo(context);
        // A missing NetworkInfo and a network that is present but not connected both count as no
        // network, so callers cannot tell the two apart.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Example: a connected mobile network with subtype HSPAP gives NETWORK_3G, and one
                // with subtype LTE gives NETWORK_4G.
                return mobileGeneration(info.getSubtype());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * Any subtype missing from these lists gives NETWORK_UNKNOWN, so is4G returns false for it.
     */
    static NetworkType mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            // IWLAN is grouped with LTE, so a mobile-typed network that reports IWLAN counts as 4G
            // here.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** Name of the mobile operator, or "" when there is none. */
    public static String getCellOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator name both end in the empty string below.
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    public static boolean getWifiEnabled(Context context) {
        WifiManager manager = wifiManager(context);
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * Switches Wi-Fi on or off. Since Android 10 apps may not do that themselves, so the system's
     * Wi-Fi panel is opened for the user instead.
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager manager = wifiManager(context);
        // This path is also skipped when no WifiManager is found, even below Android 10. The panel
        // is opened instead, and the method returns as soon as it starts, without waiting for the
        // user's choice.
        if (manager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            manager.setWifiEnabled(enabled);
            return;
        }
        IntentUtils.startActivity(context, new Intent(Settings.Panel.ACTION_WIFI));
    }

    /** Whether a Wi-Fi channel frequency (MHz) is in the 2.4 GHz band. */
    public static boolean is24GHz(int frequency) {
        // Both bounds are exclusive. For example, 2412 gives true, while 2400 and 5180 give false.
        return frequency > 2400 && frequency < 2500;
    }

    private static WifiManager wifiManager(Context context) {
        // The WifiManager is looked up through the application context, not the passed context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo activeNetworkInfo(Context context) {
        // A null ConnectivityManager is treated the same as having no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
