package com.ai.addxnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.base.resmodule.view.LoadingDialog;

/**
 * HttpSubscriber that shows a loading dialog over the screen from the moment it is subscribed
 * until the call ends. With cancelable, the back key closes the dialog and drops the call.
 */
public abstract class ProgressSubscriber<T> extends HttpSubscriber<T> {
    private final Context context;
    private final boolean cancelable;
    private LoadingDialog dialog;

    public ProgressSubscriber(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(this::onCancel);
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
        super.onCompleted();
    }

    @Override
    public void onNext(T t) {
        dismiss();
        super.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        super.onError(e);
    }

    /** The user closed the loading dialog (cancelable only): the call is dropped. */
    public void onCancel(DialogInterface dialog) {
        unsubscribe();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
