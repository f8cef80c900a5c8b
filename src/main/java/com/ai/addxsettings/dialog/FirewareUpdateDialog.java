/*
 * Shows a firmware-update prompt. setDialog stores the texts and the force flag, and onCreate
 * copies them into the layout, so setDialog must be called before the dialog is first shown. A
 * forced update hides the later button and turns off cancelling.
 */
package com.ai.addxsettings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.addxsettings.R;

/**
 * Offers a newer firmware: its version, download size and release notes, with "update" and, when
 * the update is not forced, "later".
 */
public class FirewareUpdateDialog extends Dialog {
    private View.OnClickListener updateClickListener;
    private String firmwareId;
    private String size;
    private String notes;
    private boolean force;

    public FirewareUpdateDialog(Context context) {
        super(context);
    }

    /**
     * The second argument is stored as size and fills the second placeholder of
     * fireware_new_version, after the firmware id (a null id becomes an empty string).
     */
    public void setDialog(String newestFirmwareId, String version, String text, boolean force) {
        this.firmwareId = newestFirmwareId;
        this.size = version;
        this.notes = text;
        this.force = force;
    }

    public void setOnUpdateClickListener(View.OnClickListener listener) {
        this.updateClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fireware_update);
        ((TextView) findViewById(R.id.tv_firmware_version)).setText(
                getContext().getString(R.string.fireware_new_version, firmwareId == null ? "" : firmwareId, size));
        ((TextView) findViewById(R.id.tv_firmware_notes)).setText(notes);
        // The listener is read when the button is tapped, so one set after onCreate still works.
        // With no listener the tap does nothing, and this handler does not dismiss the dialog.
        findViewById(R.id.tv_firmware_update).setOnClickListener(v -> {
            if (updateClickListener != null) {
                updateClickListener.onClick(v);
            }
        });
        View later = findViewById(R.id.tv_firmware_later);
        later.setVisibility(force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dismiss());
        // With force true, the back key and outside touches no longer close the dialog and the
        // later button is gone, so closing is left to the update listener.
        setCancelable(!force);
    }
}
