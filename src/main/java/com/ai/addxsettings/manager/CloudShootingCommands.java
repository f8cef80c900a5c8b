package com.ai.addxsettings.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxsettings.R;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/**
 * Cloud recording interval switch and interval (in this order). On devices that also record to an
 * SD card the card is headed "cloud recording", to tell it from the SD-card group.
 */
public class CloudShootingCommands extends SettingCommands {
    private boolean isSupportCooling;

    public CloudShootingCommands() {
        super(2);
    }

    public void setShootingInterval(DeviceAttributesResponse.Modifiable m, boolean isSupportCooling) {
        this.isSupportCooling = isSupportCooling;
        put(0, new PirCooldownSwitchCommand(m));
    }

    public void setIntervalTime(DeviceAttributesResponse.Modifiable m, boolean isSupportCooling) {
        this.isSupportCooling = isSupportCooling;
        put(1, new PirCooldownTimeCommand(m));
    }

    @Override
    protected void buildRows(Activity activity, ViewGroup card) {
        if (isSupportCooling) {
            TextView head = new TextView(activity);
            head.setText(R.string.cloud_recording);
            int pad = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            head.setPadding(pad, pad, pad, 0);
            card.addView(head);
        }
        super.buildRows(activity, card);
    }
}
