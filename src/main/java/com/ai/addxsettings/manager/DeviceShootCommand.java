/*
 * Makes up the recording page from two groups: cloud recording goes in slot 0 and SD-card
 * recording in slot 1.
 */
package com.ai.addxsettings.manager;

/** The recording settings page. */
public class DeviceShootCommand extends RootCommand {
    public DeviceShootCommand() {
        super(2);
    }

    public void setCloudShootingCommands(CloudShootingCommands group) {
        put(0, group);
    }

    public void setSDCardShootingCommands(SDCardShootingCommands group) {
        put(1, group);
    }
}
