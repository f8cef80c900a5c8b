package com.ai.guard.vicohome.weiget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.ai.addx.model.response.GetLastAppResponse;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.mine.account.AppConfigViewModel;

/**
 * Offers a newer release of the app. "Update" opens the app's page in the store for result
 * REQUEST_UPDATE (HomeActivity asks again when the user comes back without updating); "Later"
 * ignores updates for the rest of this run (AppConfigViewModel.ignoreUpdate) and cancels.
 */
public class AppUpdateDialog extends Dialog {
    /** Request code of the store page. */
    public static final int REQUEST_UPDATE = 7;

    private AppUpdateDialog(Activity activity, GetLastAppResponse.DataBean data) {
        super(activity);
        setContentView(R.layout.dialog_app_update);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_update_message)).setText(activity.getString(R.string.app_update_message, data.getApkId()));
        findViewById(R.id.tv_update_later).setOnClickListener(v -> {
            AppConfigViewModel.ignoreUpdate = true;
            cancel();
        });
        findViewById(R.id.tv_update_now).setOnClickListener(v -> {
            dismiss();
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivityForResult(store, REQUEST_UPDATE);
        });
    }

    public static AppUpdateDialog showAppUpdateDialog(Activity activity, GetLastAppResponse.DataBean data,
                                                      DialogInterface.OnCancelListener onCancelListener) {
        AppUpdateDialog dialog = new AppUpdateDialog(activity, data);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
        return dialog;
    }
}
