/*
 * Lets callers pass permissions as varargs to PermissionHelper.isPermissionsAllGranted; no
 * arguments gives true.
 */
package com.belvovia.common.permission;

import android.content.Context;

public final class PermissionUtils {
    public static boolean isPermissionsAllGranted(Context context, String... permissions) {
        return PermissionHelper.isPermissionsAllGranted(context, permissions);
    }
}
