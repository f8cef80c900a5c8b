/*
 * Hosts PirCallDialog in a DialogFragment: handlerIntent keeps an Intent that onCreateDialog hands
 * to the new dialog, and the fragment closes itself when paused.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.DensityUtils;

public class PirCallDialogFragment extends DialogFragment {

    private Intent pendingIntent;

    public int getCurrentDialogHeight() {
        PirCallDialog dialog = (PirCallDialog) getDialog();
        if (dialog != null) {
            return dialog.getCurrentHeight();
        }
        // Same 130.3 dp fallback as PirCallDialog when no dialog exists yet.
        return DensityUtils.dp2px(130.3f);
    }


    public void handlerIntent(Intent intent) {
        // Only read in onCreateDialog, so it takes effect only if called before the dialog is
        // created.
        pendingIntent = intent;
    }

    @Override
    public void onPause() {
        Logger.d("PirCallDialogFragment", "OnPause");
        super.onPause();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PirCallDialog dialog = new PirCallDialog(requireActivity());
        dialog.handlerIntent(pendingIntent);
        return dialog;
    }


}
