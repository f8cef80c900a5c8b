/*
 * First setup-guide screen. Its button opens SetupLastActivity, passes the same "DEVICE_BEAN"
 * extra it received and records a tracking event for the click.
 */
package com.ai.addxsettings.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxsettings.R;
import com.ai.addxvideo.track.AddxTrack;
import com.ai.addxvideo.track.videoReverse.VideoReverseTrackManager;

public class SetupNextActivity extends BaseToolBarActivity {

    private Button setupNextBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_desc_step;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.installation_guide);
    }

    @Override
    protected void initView() {
        setupNextBtn = findViewById(R.id.setup_next_btn);
        setupNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SetupLastActivity.class);
                // The extra is passed on unchanged; SetupLastActivity casts it to DeviceBean and
                // needs its serial number.
                intent.putExtra("DEVICE_BEAN", getIntent().getSerializableExtra("DEVICE_BEAN"));
                startActivity(intent);
                // Traced after startActivity, so the event is recorded on every click.
                AddxTrack.getInstance().getTrackInstance(VideoReverseTrackManager.class).trace("recordSetUpInstructionsNextClick");
            }
        });
        super.initView();
    }

}
