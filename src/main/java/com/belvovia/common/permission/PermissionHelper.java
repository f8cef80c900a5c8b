package com.belvovia.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Runtime permission checks, and requests that report per permission. */
public final class PermissionHelper {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;

    private PermissionHelper(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper newInstance(ComponentActivity activity) {
        return new PermissionHelper(activity);
    }

    public static boolean isPermissionsAllGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    public boolean isGranted(String permission) {
        return isPermissionsAllGranted(activity, new String[]{permission});
    }

    /**
     * Asks for the permissions without a rationale dialog first. settingsButton, when given, opens
     * the app's system settings page, where a permanently denied permission can still be granted.
     */
    public void requestPermissionsSkipRationale(String[] permissions, View settingsButton, Callback callback) {
        if (settingsButton != null) {
            settingsButton.setOnClickListener(v -> activity.startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null))));
        }
        if (isPermissionsAllGranted(activity, permissions)) {
            callback.onResult(toResults(permissions, null));
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "PermissionHelper#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher[0].unregister();
                    callback.onResult(toResults(permissions, result));
                });
        launcher[0].launch(permissions);
    }

    private Permission[] toResults(String[] permissions, Map<String, Boolean> answers) {
        Permission[] results = new Permission[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            Boolean answer = answers == null ? null : answers.get(permissions[i]);
            results[i] = new Permission(answer != null ? answer : isGranted(permissions[i]));
        }
        return results;
    }

    public interface Callback {
        void onResult(Permission[] permissions);
    }

    /** The answer for one requested permission, in the order they were requested. */
    public static final class Permission {
        public final boolean granted;

        Permission(boolean granted) {
            this.granted = granted;
        }
    }
}
