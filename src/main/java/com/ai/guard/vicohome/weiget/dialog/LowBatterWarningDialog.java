package com.ai.guard.vicohome.weiget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.Utils;

/** Tells the user, on the screen in front, that a camera's battery is low (push 301). */
public final class LowBatterWarningDialog {
    private LowBatterWarningDialog() {
    }

    /** Callable from any thread (push messages arrive on the push service's worker thread). */
    public static void showWarningDialog(String title, String content) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = Utils.getTopActivityExceptActivityDialog();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            CommonCornerDialog dialog = new CommonCornerDialog(activity);
            dialog.setTitleText(title)
                    .setMessage(content)
                    .setRightText(R.string.ok);
            dialog.findViewById(R.id.left).setVisibility(View.GONE);
            dialog.show();
        });
    }
}
