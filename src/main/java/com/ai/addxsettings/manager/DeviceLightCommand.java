package com.ai.addxsettings.manager;

/** The light page of attribute-driven devices. */
public class DeviceLightCommand extends RootCommand {
    public DeviceLightCommand() {
        super(1);
    }

    public void setIndicateLampCommands(IndicateLampCommands group) {
        put(0, group);
    }
}
