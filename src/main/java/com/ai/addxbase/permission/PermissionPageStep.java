/*
 * The setters collect the permissions and the dialog texts, then execute picks one of three paths:
 * the rationale dialog, the settings dialog, or asking the system directly. request records each
 * permission as asked in sharePrefsUtils and adds a headless RequestFragment. The fragment asks
 * the system in onStart and reports the outcome once in onRequestPermissionsResult. The asked
 * flags written by request are what a later execute reads to tell "refused for good".
 */
package com.ai.addxbase.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.belvovia.common.steps.PageStep;
import com.belvovia.common.utils.SharePrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page step that needs runtime permissions. execute() answers Succeed at once when all are
 * granted; otherwise it asks the system (after the rationale, when the user refused before) and
 * answers with the result. Permissions refused for good (asked before, no rationale wanted any
 * more) get the settings message, whose button opens the app's system settings; the step then
 * fails. Storage-only steps (setmNxp) need nothing from Android 10 on, where the app writes to
 * its own folders.
 */
public class PermissionPageStep extends PageStep {
    private static final String FRAGMENT_TAG = "PermissionPageStep";
    private static final String ASKED_PREFIX = "permission_asked_";

    private final Activity activity;
    /**
     * With the empty default, execute finds nothing missing and answers Succeed at once.
     */
    private String[] permissions = new String[0];
    private String rationaleMessage;
    private String settingsMessage;
    private String titleMessage;
    /**
     * Left null, no asked flags are written or read, so askedBefore stays false and the settings
     * dialog never shows.
     */
    private SharePrefsUtils sharePrefsUtils;
    private boolean storageOnly;
    private int guideDesc;
    private int guideIcon;

    public PermissionPageStep(Activity activity) {
        this.activity = activity;
    }

    public PermissionPageStep setRequestedPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * The string is formatted with args now, using the activity's resources.
     */
    public PermissionPageStep setRationaleMessage(@StringRes int resId, Object... args) {
        rationaleMessage = activity.getString(resId, args);
        return this;
    }

    public PermissionPageStep setSettingsMessage(@StringRes int resId, Object... args) {
        settingsMessage = activity.getString(resId, args);
        return this;
    }

    public PermissionPageStep setTitleMessage(@StringRes int resId, Object... args) {
        titleMessage = activity.getString(resId, args);
        return this;
    }

    /** Where it is remembered that a permission was asked for (to tell "refused for good"). */
    public PermissionPageStep setSharePrefsUtils(SharePrefsUtils sharePrefsUtils) {
        this.sharePrefsUtils = sharePrefsUtils;
        return this;
    }

    /** What the permission is for, shown above the explanation. */
    public PermissionPageStep setGuideDesc(@StringRes int resId) {
        guideDesc = resId;
        return this;
    }

    /** The icon beside the explanation's title. */
    public PermissionPageStep setGuideIcon(int resId) {
        guideIcon = resId;
        return this;
    }

    /** The permissions are storage ones for the app's own files. */
    public PermissionPageStep setmNxp() {
        storageOnly = true;
        return this;
    }

    public void execute(StepResultCallback callback) {
        List<String> missing = new ArrayList<>();
        // A storage-only step on Android 10 and later skips every check, so missing stays empty
        // and the step succeeds.
        if (!(storageOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.onStepResult(this, PageStepResult.Succeed);
            return;
        }
        // Asking needs a FragmentActivity to host RequestFragment; a finishing activity fails at
        // once without a dialog.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            callback.onStepResult(this, PageStepResult.Failed);
            return;
        }
        boolean wantsRationale = false;
        boolean askedBefore = false;
        // Both values are ORed over every missing permission, so one permission wanting a
        // rationale is enough to choose that branch.
        for (String permission : missing) {
            wantsRationale |= activity.shouldShowRequestPermissionRationale(permission);
            askedBefore |= sharePrefsUtils != null && sharePrefsUtils.getBoolean(ASKED_PREFIX + permission, false);
        }
        String[] request = missing.toArray(new String[0]);
        // When a rationale is wanted but no message was set, neither dialog branch matches (the
        // second needs !wantsRationale), so the system is asked directly.
        if (wantsRationale && rationaleMessage != null) {
            dialog(rationaleMessage, v -> request(request, callback), callback);
        } else if (askedBefore && !wantsRationale) {
            dialog(settingsMessage, v -> {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                // The step fails as soon as settings open; it does not wait for what the user
                // changes there.
                callback.onStepResult(this, PageStepResult.Failed);
            }, callback);
        } else {
            request(request, callback);
        }
    }

    private void dialog(String message, android.view.View.OnClickListener onOk, StepResultCallback callback) {
        CommonCornerDialog dialog = new CommonCornerDialog(activity);
        dialog.setTitleText(titleMessage);
        if (guideIcon != 0) {
            dialog.setTitleLeftIcon(guideIcon);
        }
        // With a guide description set, the message reads "description", a line break, then the
        // message.
        dialog.setMessage(guideDesc == 0 ? message : activity.getString(guideDesc) + "\n" + message);
        dialog.setLeftText(android.R.string.cancel);
        dialog.setRightText(android.R.string.ok);
        // Cancel fails the step; OK runs the listener the caller passed in, which answers the
        // callback itself.
        dialog.setLeftClickListener(v -> callback.onStepResult(this, PageStepResult.Failed));
        dialog.setRightClickListener(onOk);
        dialog.show();
    }

    private void request(String[] request, StepResultCallback callback) {
        // The flags are written before the system is asked, so a later execute sees askedBefore
        // even when the user denies.
        if (sharePrefsUtils != null) {
            for (String permission : request) {
                sharePrefsUtils.put(ASKED_PREFIX + permission, true);
            }
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.step = this;
        fragment.permissions = request;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added after the state is saved without
        // throwing; the request waits for its onStart.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Asks the system for the permissions once it is attached, answers, and removes itself. */
    public static class RequestFragment extends Fragment {
        private PermissionPageStep step;
        private String[] permissions;
        private StepResultCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            // A fragment recreated by the system has none of these fields, since they are set
            // directly and not through arguments, so it removes itself. A null callback means the
            // answer was already given, so no second request is made.
            if (permissions == null) {
                remove();
            } else if (callback != null) {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // Success needs as many results as permissions, all granted: for two asked, [GRANTED,
            // DENIED] fails, and an empty result array also fails.
            boolean granted = results.length == permissions.length;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Clearing the callback before answering makes the answer come only once, even if
            // onStart runs again before the removal completes.
            StepResultCallback done = callback;
            callback = null;
            remove();
            if (done != null) {
                done.onStepResult(step, granted ? PageStepResult.Succeed : PageStepResult.Failed);
            }
        }

        private void remove() {
            // The removal is skipped when the fragment is no longer attached, since
            // getParentFragmentManager needs an attached fragment.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
