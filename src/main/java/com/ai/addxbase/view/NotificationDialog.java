/*
 * A notice whose views come from dialog_notification: initView hides the title, and setTitleText
 * shows it again with its text. Each setter writes its view directly and returns the dialog, so
 * calls can be chained.
 */
package com.ai.addxbase.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ai.addxbase.R;
import com.belvovia.common.ui.BaseDialog;

/** A notice: optional title, a message and one button (which dismisses unless told otherwise). */
public class NotificationDialog extends BaseDialog {
    private View.OnClickListener buttonListener;

    public NotificationDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_notification;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_title).setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // The listener is read at click time, so it may be set at any point before the click.
        findViewById(R.id.tv_button).setOnClickListener(v -> {
            // A set listener replaces dismissing, so it must dismiss the dialog itself if the
            // notice should close.
            if (buttonListener != null) {
                buttonListener.onClick(v);
            } else {
                dismiss();
            }
        });
    }

    @Override
    public boolean isFullDialog() {
        return false;
    }

    public NotificationDialog setTitleText(int resId) {
        TextView title = findViewById(R.id.tv_title);
        title.setText(resId);
        // Setting the text alone would leave the title hidden.
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public NotificationDialog setMessage(int resId) {
        ((TextView) findViewById(R.id.tv_message)).setText(resId);
        return this;
    }

    public NotificationDialog setMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        return this;
    }

    public NotificationDialog setBtnText(int resId) {
        ((TextView) findViewById(R.id.tv_button)).setText(resId);
        return this;
    }

    public NotificationDialog setOnButtonClickedListener(View.OnClickListener listener) {
        buttonListener = listener;
        return this;
    }
}
