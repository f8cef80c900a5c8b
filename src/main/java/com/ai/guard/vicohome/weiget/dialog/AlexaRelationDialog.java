package com.ai.guard.vicohome.weiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ai.guard.vicohome.R;

/**
 * Tells a user whose cameras are linked to Alexa how to use them there. The close button
 * (R.id.close) and the help button (R.id.help) go to the listener with their view id as "which".
 */
public class AlexaRelationDialog extends Dialog {
    private DialogInterface.OnClickListener onClickListener;

    public AlexaRelationDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_alexa_relation);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        View.OnClickListener click = v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, v.getId());
            }
        };
        findViewById(R.id.close).setOnClickListener(click);
        findViewById(R.id.help).setOnClickListener(click);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }
}
