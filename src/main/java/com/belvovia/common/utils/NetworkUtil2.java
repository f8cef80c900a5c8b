/*
 * Forwards each of its four static checks unchanged to the NetworkUtils method of the same name,
 * so both classes give the same answers. The private constructor keeps the class from being
 * instantiated.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;

/** Same checks as NetworkUtils, under the name some callers use. */
public final class NetworkUtil2 {

    private NetworkUtil2() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    public static WifiInfo getWifiInfo(Context context) {
        return NetworkUtils.getWifiInfo(context);
    }
}
