package com.ai.a4xstandarddesign;

import android.widget.TextView;

/** The look of the app's main ("continue") buttons: full colour when enabled, faded when not. */
public final class ButtonStyler {
    public static final ButtonStyler styler = new ButtonStyler();

    private ButtonStyler() {
    }

    public void setContinueBtn(TextView button) {
        if (button != null) {
            button.setAlpha(button.isEnabled() ? 1f : 0.3f);
        }
    }
}
