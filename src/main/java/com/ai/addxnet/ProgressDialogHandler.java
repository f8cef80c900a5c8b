/*
 * Turns show and hide requests into Handler messages run on the main thread. One LoadingDialog is
 * created on the first show and reused after that. Its cancelable flag and title are fixed when
 * the handler is constructed. Messages with any other what are ignored.
 */
package com.ai.addxnet;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.resmodule.view.LoadingDialog;

/**
 * Shows (message SHOW_PROGRESS_DIALOG) and hides (DISMISS_PROGRESS_DIALOG) a waiting dialog from
 * any thread; the dialog lives on the main thread.
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final boolean cancelable;
    private final String message;
    private LoadingDialog dialog;

    public ProgressDialogHandler(Context context, boolean cancelable, String message) {
        // The main looper makes handleMessage run on the main thread, whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelable = cancelable;
        this.message = message;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_PROGRESS_DIALOG) {
            // Nothing is shown for an activity that is finishing, since its window is going away.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            if (dialog == null) {
                dialog = new LoadingDialog(context);
                dialog.setCancelable(cancelable);
                dialog.setTitle(message);
            }
            // A second show while the dialog is already up does nothing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (msg.what == DISMISS_PROGRESS_DIALOG && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
