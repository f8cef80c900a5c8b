package com.ai.addxbind.devicebind.view;

import android.content.Context;

/** The app's loading spinner (com.base.resmodule.view.LoadingDialog) under the bind module's name. */
public class LoadingDialog extends com.base.resmodule.view.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
