package com.ai.addxbase.permission;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.ai.addxbase.R;
import com.belvovia.common.steps.PageStep;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The step "the app holds these runtime permissions": succeeds at once when they are granted;
 * otherwise explains why (title, rationale) and asks the system for them, and succeeds when the
 * user grants them all. Declining the explanation or a permission fails the step.
 */
public class PermissionPageStep extends PageStep {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    protected final Activity mActivity;
    private String[] mPermissions = new String[0];
    protected CharSequence mTitle;
    protected CharSequence mRationale;
    protected CharSequence mSettingsMessage;
    private int mGuideDesc;
    private int mGuideIcon;
    /** Ask the system straight away, without the explanation first. */
    protected boolean mSkipRationale;

    public PermissionPageStep(Activity activity) {
        mActivity = activity;
    }

    public PermissionPageStep setRequestedPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionPageStep setTitleMessage(int resId) {
        mTitle = mActivity.getString(resId);
        return this;
    }

    public PermissionPageStep setRationaleMessage(int resId) {
        mRationale = mActivity.getString(resId);
        return this;
    }

    /** Shown when a permission was refused for good and only the system settings can grant it. */
    public PermissionPageStep setSettingsMessage(int resId) {
        mSettingsMessage = mActivity.getString(resId);
        return this;
    }

    public PermissionPageStep setGuideDesc(int resId) {
        mGuideDesc = resId;
        return this;
    }

    public PermissionPageStep setGuideIcon(int resId) {
        mGuideIcon = resId;
        return this;
    }

    public void execute(StepResultCallback callback) {
        if (com.belvovia.common.permission.PermissionHelper.isPermissionsAllGranted(mActivity, mPermissions)) {
            callback.onStepResult(this, PageStepResult.Succeed);
            return;
        }
        if (mSkipRationale) {
            request(callback);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mGuideDesc == 0 ? mRationale : mActivity.getString(mGuideDesc) + "\n" + mRationale)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (d, w) -> request(callback))
                .setNegativeButton(R.string.cancel, (d, w) -> callback.onStepResult(this, PageStepResult.Failed));
        if (mGuideIcon != 0) {
            builder.setIcon(mGuideIcon);
        }
        builder.show();
    }

    private void request(StepResultCallback callback) {
        if (!(mActivity instanceof ComponentActivity)) {
            callback.onStepResult(this, PageStepResult.Failed);
            return;
        }
        ComponentActivity activity = (ComponentActivity) mActivity;
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("PermissionPageStep#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean granted = com.belvovia.common.permission.PermissionHelper.isPermissionsAllGranted(mActivity, mPermissions);
                    callback.onStepResult(this, granted ? PageStepResult.Succeed : PageStepResult.Failed);
                });
        launcher[0].launch(mPermissions);
    }
}
