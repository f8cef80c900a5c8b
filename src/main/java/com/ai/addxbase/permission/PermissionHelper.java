package com.ai.addxbase.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/** Permission checks shared by the app's modules. */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Whether the app may scan for and connect to Bluetooth LE devices: the nearby-devices
     * permissions from Android 12, fine location before.
     */
    public static boolean isBleScanPermissionOk(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return com.belvovia.common.permission.PermissionHelper.isPermissionsAllGranted(context,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        }
        return com.belvovia.common.permission.PermissionHelper.isPermissionsAllGranted(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }
}
