/*
 * Makes up the motion detection page from four groups, each setter filling its own slot: the
 * detection switch in 0, preferences in 1, detection settings in 2 and timed sleep in 3.
 */
package com.ai.addxsettings.manager;

/** The motion detection page. */
public class DeviceMotionCommand extends RootCommand {
    public DeviceMotionCommand() {
        super(4);
    }

    public void setMotionDetectionSwitchCommands(MotionDetectionSwitchCommands group) {
        put(0, group);
    }

    public void setPreferenceCommands(MotionPreferenceCommands group) {
        put(1, group);
    }

    public void setMotionDetectionCommands(MotionDetectionCommands group) {
        put(2, group);
    }

    public void setTimedDormancyCommands(TimedDormancyCommands group) {
        put(3, group);
    }
}
