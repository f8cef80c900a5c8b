/*
 * Power source value row; a tap asks the page's host fragment to show the power source dialog for
 * this attribute.
 */
package com.ai.addxsettings.manager;

import android.app.Activity;

import com.ai.addxsettings.ui.fragment.AutoOnSettingV1Fragment;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Where the device takes its power from (powerSource). */
public class PowerSourceCommand extends ValueItem {
    public PowerSourceCommand(DeviceAttributesResponse.Modifiable modifiable) {
        super(modifiable);
    }

    /**
     * The cast requires hostFragment to be an AutoOnSettingV1Fragment when the row is tapped.
     */
    @Override
    protected void onClicked(Activity activity) {
        ((AutoOnSettingV1Fragment) hostFragment).showPowerSourceDialog(modifiable);
    }
}
