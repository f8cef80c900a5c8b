package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** What motion detection records (people only or everything). */
public class MotionPreferenceCommands extends SettingCommands {
    public MotionPreferenceCommands() {
        super(1);
    }

    public void setMotionPreference(DeviceAttributesResponse.Modifiable m) {
        put(0, new PreferenceItem(m));
    }
}
