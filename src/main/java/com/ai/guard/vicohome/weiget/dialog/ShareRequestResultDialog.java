package com.ai.guard.vicohome.weiget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.Utils;

/** Tells the user, on the screen in front, that an admin now shares a camera with them. */
public final class ShareRequestResultDialog {
    private ShareRequestResultDialog() {
    }

    public static void show(String adminName, String adminEmail, String deviceName) {
        if (Looper.myLooper() != Looper.getMainLooper()) { // a push arrives on the push service's worker thread
            new Handler(Looper.getMainLooper()).post(() -> show(adminName, adminEmail, deviceName));
            return;
        }
        Activity activity = Utils.getTopActivity();
        if (activity == null) {
            return;
        }
        CommonCornerDialog dialog = new CommonCornerDialog(activity);
        dialog.setTitleText(R.string.share_result_title)
                .setMessage(activity.getString(R.string.share_result_message, adminName, adminEmail, deviceName))
                .setRightText(R.string.share_result_ok);
        dialog.findViewById(R.id.left).setVisibility(View.GONE);
        dialog.show();
    }
}
