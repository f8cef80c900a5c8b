package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Sleep now, timed sleep and where the sleep times are set (in this order). */
public class TimedDormancyCommands extends SettingCommands {
    public TimedDormancyCommands() {
        super(3);
    }

    public void setDormancySwitch() {
        put(0, new SleepStateItem());
    }

    public void setTimedDormancySwitch(DeviceAttributesResponse.Modifiable m) {
        put(1, new DormancySwitchItem(m));
    }

    public void setDormancyTime() {
        put(2, new DormancyTimeItem());
    }
}
