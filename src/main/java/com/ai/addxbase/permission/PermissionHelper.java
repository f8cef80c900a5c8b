package com.ai.addxbase.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ai.addxbase.R;
import com.ai.addxbase.util.AppUtils;
import com.belvovia.common.steps.PageStep;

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

    /** Asks the user to switch location on (ServicePageStep); the listener hears the outcome. */
    public static void requestLocationService(Activity activity, PageStep.StepResultCallback listener) {
        new ServicePageStep(activity).setRequestedPermissions(ServicePageStep.ServiceName.LOCATION_SERVICE)
                .setTitleMessage(R.string.open_location_service)
                .setIsServiceOpen(() -> AppUtils.isLocationEnabled(activity))
                .setRationaleMessage(R.string.open_location_wifi)
                .execute(listener);
    }

    /** Asks for the location permission (PermissionPageStep); the listener hears the outcome. */
    public static void requestLocationPermission(Activity activity, PageStep.StepResultCallback listener) {
        new PermissionPageStep(activity)
                .setRequestedPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .setTitleMessage(R.string.location_permission)
                .setRationaleMessage(R.string.location_permission_tips)
                .execute(listener);
    }
}
