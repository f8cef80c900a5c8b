/*
 * Answers connectivity questions from the active network's NetworkInfo and from the current Wi-Fi
 * connection info. activeInfo is the shared lookup: it returns null for a null context or a
 * missing ConnectivityManager, and every check treats null as not connected. As a result, a null
 * context gives false instead of an exception. Both system services are fetched through the
 * application context.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Connectivity state of the device. */
@SuppressWarnings("deprecation")
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Only a connected Wi-Fi network that is also the active network counts. When another
     * transport is the active one, this returns false.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The current Wi-Fi connection info, or null without Wi-Fi service. */
    public static WifiInfo getWifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
