/*
 * Holds one calibration row: setCalibration puts a new CalibrationListItem in slot 0.
 */
package com.ai.addxsettings.manager;

import com.ai.settingcore.model.response.DeviceAttributesResponse;

/** Pan-tilt calibration. */
public class CalibrationCommands extends SettingCommands {
    public CalibrationCommands() {
        super(1);
    }

    public void setCalibration() {
        put(0, new CalibrationListItem());
    }
}
