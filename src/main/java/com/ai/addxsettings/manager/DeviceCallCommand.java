/*
 * Makes up the call page from one group, CallCommands, in slot 0.
 */
package com.ai.addxsettings.manager;

/** The call switch page. */
public class DeviceCallCommand extends RootCommand {
    public DeviceCallCommand() {
        super(1);
    }

    public void setCallCommands(CallCommands group) {
        put(0, group);
    }
}
