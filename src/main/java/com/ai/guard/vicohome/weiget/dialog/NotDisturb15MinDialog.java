/*
 * Builds the prompt on the shared corner-dialog layout, with a plain CheckBox passed in as its
 * extra content. The only extra wiring is on the positive button, which writes the preference and
 * then hands control to the caller.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.ai.addxbase.view.dialog.CommonCornerDialog;
import com.ai.guard.vicohome.R;
import com.belvovia.common.Const;
import com.belvovia.common.utils.SPUtils;

/**
 * Asks before muting motion alerts for 15 minutes. "Don't ask again" stores the preference that
 * PirDialog and PirCallDialog read to mute straight away next time.
 */
public class NotDisturb15MinDialog extends CommonCornerDialog {
    private final CheckBox notShowAgain;

    public NotDisturb15MinDialog(Context context) {
        super(context);
        notShowAgain = new CheckBox(context);
        notShowAgain.setText(R.string.not_disturb_15_min_not_show);
        setTitleText(R.string.not_disturb_15_min_title)
                .setMessage(R.string.not_disturb_15_min_message)
                .setLayout(notShowAgain)
                .setLeftText(R.string.cancel)
                .setRightText(R.string.not_disturb_15_min_ok);
    }

    public void setOnRightClickListener(DialogInterface.OnClickListener listener) {
        // The dialog no longer closes by itself on the right button, so closing it is left to the
        // listener passed in.
        setDismissAfterRightClick(false);
        setRightClickListener(v -> {
            // The preference is written before the listener runs, and only true is ever written:
            // an unticked box leaves any earlier saved choice as it was.
            if (notShowAgain.isChecked()) {
                SPUtils.getInstance(getContext()).put(Const.Sp.KEY_NOT_SHOW_FAST_CLOSE_NOT_DISTRUB, true);
            }
            // listener must not be null; a null one fails only when the button is tapped.
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        });
    }
}
