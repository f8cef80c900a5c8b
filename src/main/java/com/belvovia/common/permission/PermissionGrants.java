/*
 * Each method hands one group of permissions to PermissionHelper.isPermissionsAllGranted and
 * returns its answer. Location passes both fine and coarse location; storage passes both read and
 * write. Bluetooth picks its pair by the Android version.
 */
package com.belvovia.common.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/** Grant state of the permission groups listed on the permission management page. */
public final class PermissionGrants {
    public static boolean isPermissionsLocationGranted(Context context) {
        return PermissionHelper.isPermissionsAllGranted(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public static boolean isPermissionsStorgeGranted(Context context) {
        return PermissionHelper.isPermissionsAllGranted(context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean isPermissionsMicGranted(Context context) {
        return PermissionHelper.isPermissionsAllGranted(context, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public static boolean isPermissionsCameraGranted(Context context) {
        return PermissionHelper.isPermissionsAllGranted(context, new String[]{Manifest.permission.CAMERA});
    }

    public static boolean isPermissionsBluetoothGranted(Context context) {
        // From Android 12 (API level S), Bluetooth access is governed by the runtime permissions
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT; older versions check the earlier BLUETOOTH and
        // BLUETOOTH_ADMIN install-time permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionHelper.isPermissionsAllGranted(context,
                    new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        }
        return PermissionHelper.isPermissionsAllGranted(context,
                new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN});
    }
}
