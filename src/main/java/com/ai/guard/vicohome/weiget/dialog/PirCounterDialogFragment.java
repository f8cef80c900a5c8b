/*
 * Hosts a PirCounterDialog in a DialogFragment and passes it the Intent that carries the event
 * count and position. The Intent is kept so that a dialog created later still receives it, and the
 * fragment dismisses itself when paused.
 */
package com.ai.guard.vicohome.weiget.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class PirCounterDialogFragment extends DialogFragment {
    public static final String TAG = "PirCounterDialogFragment";
    private Intent dataIntent;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PirCounterDialog pirCounterDialog = new PirCounterDialog(requireContext());
        // Relies on handlerIntent having stored dataIntent before the dialog is created.
        pirCounterDialog.handlerIntent(dataIntent);
        return pirCounterDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the banner as soon as the host pauses, so it does not stay visible after the
        // screen is left.
        dismiss();
    }

    public void handlerIntent(@NonNull Intent data) {
        this.dataIntent = data;
        // getDialog is null until onCreateDialog runs; in that case the stored Intent is applied
        // at creation instead.
        PirCounterDialog pirCounterDialog = (PirCounterDialog) getDialog();
        if (pirCounterDialog != null) {
            pirCounterDialog.handlerIntent(dataIntent);
        }
    }
}
