/*
 * Makes up the siren page from three groups: the siren in slot 0, anti-removal in slot 1 and the
 * flash light in slot 2.
 */
package com.ai.addxsettings.manager;

/** The siren page. */
public class DoorbellDismantleCommand extends RootCommand {
    public DoorbellDismantleCommand() {
        super(3);
    }

    public void setAlarmCommands(AlarmCommands group) {
        put(0, group);
    }

    public void setDismantleCommands(DismantleCommands group) {
        put(1, group);
    }

    public void setFlashLampCommands(FlashLampCommands group) {
        put(2, group);
    }
}
