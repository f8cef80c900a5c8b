package com.ai.guard.vicohome.weiget.dialog;

import android.content.Context;

/** The app's loading spinner (com.base.resmodule.view.LoadingDialog) under this package's name. */
public class LoadingDialog extends com.base.resmodule.view.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
