package com.ai.guard.vicohome.weiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ai.guard.vicohome.R;

/**
 * Warns that the phone looks rooted (other apps may read what this one keeps). Both buttons go
 * to the listener with their view id as "which": tv_left (do not warn again) and tv_right (go on).
 * It cannot be cancelled, so the start-up chain always goes on through a button.
 */
public class RootWarningDialog extends Dialog {
    private DialogInterface.OnClickListener onClickListener;

    public RootWarningDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_root_warning);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        View.OnClickListener click = v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, v.getId());
            }
        };
        findViewById(R.id.tv_left).setOnClickListener(click);
        findViewById(R.id.tv_right).setOnClickListener(click);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }
}
