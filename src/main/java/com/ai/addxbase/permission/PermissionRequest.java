package com.ai.addxbase.permission;

import android.app.Activity;

import com.belvovia.common.steps.PageStep;

/**
 * The same step as PermissionPageStep, for texts that take format arguments (such as the app's
 * name); the step handed to the callback is the PermissionPageStep that does the work.
 */
public class PermissionRequest extends PageStep {
    private final PermissionPageStep mStep;
    private int mRationaleId;
    private Object[] mRationaleArgs;
    /** Ask the system straight away, without the explanation first. */
    private boolean mSkipRationale;

    public PermissionRequest(Activity activity) {
        mStep = new PermissionPageStep(activity);
    }

    public PermissionRequest setRequestedPermissions(String[] permissions) {
        mStep.setRequestedPermissions(permissions);
        return this;
    }

    public PermissionRequest setRationaleMessage(int resId, Object... args) {
        mRationaleId = resId;
        mRationaleArgs = args;
        return this;
    }

    public PermissionRequest setSettingsMessage(int resId, Object... args) {
        mStep.setSettingsMessage(resId, args);
        return this;
    }

    public PermissionRequest setTitleMessage(int resId, Object... args) {
        mStep.setTitleMessage(resId, args);
        return this;
    }

    /** Asks the system straight away, without the explanation first. */
    public PermissionRequest setmNxp() {
        mSkipRationale = true;
        return this;
    }

    public void execute(StepResultCallback callback) {
        if (!mSkipRationale && mRationaleId != 0) {
            mStep.setRationaleMessage(mRationaleId, mRationaleArgs);
        }
        mStep.execute(callback);
    }
}
