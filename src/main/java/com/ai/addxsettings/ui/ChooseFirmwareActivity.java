/*
 * Returns the typed firmware version to the caller as the activity result and closes the page; an
 * empty entry does nothing.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxsettings.R;

/**
 * Test builds only: the firmware version to install on the device (extra "sn"), typed in; it
 * goes back as "FIREWARE_VERSION".
 */
public class ChooseFirmwareActivity extends BaseToolBarActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_firmware;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.choose_firmware);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        EditText version = findViewById(R.id.et_firmware_version);
        findViewById(R.id.tv_firmware_confirm).setOnClickListener(v -> {
            // Trimming first means a field holding only spaces counts as empty, so the page stays
            // open and sets no result.
            String text = version.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The caller has to read the version under this exact extra key.
            setResult(RESULT_OK, new Intent().putExtra("FIREWARE_VERSION", text));
            finish();
        });
    }
}
