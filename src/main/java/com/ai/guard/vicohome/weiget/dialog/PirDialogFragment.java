package com.ai.guard.vicohome.weiget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belvovia.common.utils.SizeUtils;

/**
 * Hosts PirDialog, the top motion alert, on the activity in front (tag "PirDialogFragment").
 * The intent is kept until the dialog is created.
 */
public class PirDialogFragment extends DialogFragment {
    private Intent dataIntent;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PirDialog pirDialog = new PirDialog(requireActivity());
        pirDialog.handlerIntent(dataIntent);
        return pirDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The alert never outlives its host's foreground state.
        dismissAllowingStateLoss();
    }

    public void handlerIntent(Intent intent) {
        this.dataIntent = intent;
    }

    /** The alert's height, for the "+N more" strip below it; 130.3dp before it shows. */
    public int getCurrentDialogHeight() {
        PirDialog pirDialog = (PirDialog) getDialog();
        if (pirDialog != null) {
            return pirDialog.getCurrentHeight();
        }
        return SizeUtils.dp2px(130.3f);
    }
}
