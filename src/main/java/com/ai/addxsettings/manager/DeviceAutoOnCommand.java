/*
 * Makes up the power page from two groups: the power source group goes in slot 0 and the charging
 * switch group in slot 1.
 */
package com.ai.addxsettings.manager;

/** The power page. */
public class DeviceAutoOnCommand extends RootCommand {
    public DeviceAutoOnCommand() {
        super(2);
    }

    public void setPowerSourceCommands(PowerSourceCommands group) {
        put(0, group);
    }

    public void setChargeAutoPowerCommands(ChargeAutoPowerCommands group) {
        put(1, group);
    }
}
