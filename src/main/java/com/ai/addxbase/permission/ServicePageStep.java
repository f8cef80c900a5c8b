/*
 * execute first asks the checker set by setIsServiceOpen, and if the service is on, or no checker
 * is set, it succeeds at once. Otherwise it shows a dialog built from the title, guide and
 * rationale texts: cancel fails the step, and confirm calls openSettings. openSettings registers a
 * one-off launcher on the activity's result registry and opens the chosen service's settings page.
 * When the user returns, it unregisters the launcher and asks the checker again to pick success or
 * failure.
 */
package com.ai.addxbase.permission;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.ai.addxbase.R;
import com.belvovia.common.steps.PageStep;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The step "a system service is switched on" (location): succeeds at once when it is on;
 * otherwise explains why and opens the system page for it, and succeeds when the user comes back
 * with it on. Declining, or coming back with it still off, fails the step.
 */
public class ServicePageStep extends PageStep {
    /**
     * Shared by all instances; each registration takes the next number, so keys stay distinct
     * while an earlier launcher is still registered.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public enum ServiceName {
        LOCATION_SERVICE(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        final String settingsAction;

        ServiceName(String settingsAction) {
            this.settingsAction = settingsAction;
        }
    }

    /** Whether the service is on now. */
    public interface ServiceOpenResult {
        boolean isOpen();
    }

    private final Activity mActivity;
    private ServiceName mService = ServiceName.LOCATION_SERVICE;
    /**
     * Null makes execute succeed at once without asking.
     */
    private ServiceOpenResult mIsOpen;
    private CharSequence mTitle;
    private CharSequence mRationale;
    /**
     * Resource ids for this and the icon below; 0 leaves them out of the dialog.
     */
    private int mGuideDesc;
    private int mGuideIcon;

    public ServicePageStep(Activity activity) {
        mActivity = activity;
    }

    public ServicePageStep setRequestedPermissions(ServiceName service) {
        mService = service;
        return this;
    }

    public ServicePageStep setIsServiceOpen(ServiceOpenResult isOpen) {
        mIsOpen = isOpen;
        return this;
    }

    public ServicePageStep setTitleMessage(int resId) {
        mTitle = mActivity.getString(resId);
        return this;
    }

    public ServicePageStep setRationaleMessage(int resId) {
        mRationale = mActivity.getString(resId);
        return this;
    }

    public ServicePageStep setGuideDesc(int resId) {
        mGuideDesc = resId;
        return this;
    }

    public ServicePageStep setGuideIcon(int resId) {
        mGuideIcon = resId;
        return this;
    }

    public void execute(StepResultCallback callback) {
        if (mIsOpen == null || mIsOpen.isOpen()) {
            callback.onStepResult(this, PageStepResult.Succeed);
            return;
        }
        // For example, guide text "A" and rationale "B" give the message "A\nB". The dialog can't
        // be dismissed by back or an outside tap, so the step only ends through one of its two
        // buttons, each of which reports a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mGuideDesc == 0 ? mRationale : mActivity.getString(mGuideDesc) + "\n" + mRationale)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (d, w) -> openSettings(callback))
                .setNegativeButton(R.string.cancel, (d, w) -> callback.onStepResult(this, PageStepResult.Failed));
        if (mGuideIcon != 0) {
            builder.setIcon(mGuideIcon);
        }
        builder.show();
    }

    private void openSettings(StepResultCallback callback) {
        // The result registry exists only on ComponentActivity, so any other activity fails the
        // step without opening settings.
        if (!(mActivity instanceof ComponentActivity)) {
            callback.onStepResult(this, PageStepResult.Failed);
            return;
        }
        ComponentActivity activity = (ComponentActivity) mActivity;
        // A one-slot array lets the callback reach the launcher, which is assigned only after
        // register returns.
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("ServicePageStep#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Unregistering first drops this key's entry; the result code is ignored, and
                    // success depends only on the checker at return.
                    launcher[0].unregister();
                    callback.onStepResult(this, mIsOpen.isOpen() ? PageStepResult.Succeed : PageStepResult.Failed);
                });
        launcher[0].launch(new Intent(mService.settingsAction));
    }
}
