package com.ai.addxsettings.ui;

import android.content.Intent;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxsettings.R;

/**
 * The installation guide's first page: its button opens the next page for the device it was given.
 * The guide's last page comes back here.
 */
public class SetupActivity extends BaseToolBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_desc;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.installation_guide);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.setup_btn).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SetupNextActivity.class);
            intent.putExtra("DEVICE_BEAN", getIntent().getSerializableExtra("DEVICE_BEAN"));
            startActivity(intent);
        });
    }
}
