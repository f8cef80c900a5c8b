/*
 * Shows a default ProgressBar centred in a FrameLayout, in a title-less dialog whose window
 * background is transparent so only the spinner appears over a light dim of 0.2. Back presses and
 * outside taps do not dismiss it, so callers must dismiss it themselves.
 */
package com.base.resmodule.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A small spinner shown over the screen while a request runs. Not cancelable unless told so. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
