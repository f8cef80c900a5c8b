/*
 * Makes up the calibration page from one group, CalibrationCommands, in slot 0.
 */
package com.ai.addxsettings.manager;

/** The pan-tilt calibration page. */
public class DeviceRotateCalibrationCommand extends RootCommand {
    public DeviceRotateCalibrationCommand() {
        super(1);
    }

    public void setCalibrationCommands(CalibrationCommands group) {
        put(0, group);
    }
}
