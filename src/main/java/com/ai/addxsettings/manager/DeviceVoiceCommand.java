/*
 * Makes up the audio page from four groups, each in its own slot: siren volume in 0, voice prompts
 * in 1, receiver in 2 and intercom volume in 3.
 */
package com.ai.addxsettings.manager;

/** The audio settings page. */
public class DeviceVoiceCommand extends RootCommand {
    public DeviceVoiceCommand() {
        super(4);
    }

    public void setAlarmVolumeCommands(AlarmVolumeCommands group) {
        put(0, group);
    }

    public void setVoiceInfoCommands(VoiceInfoCommands group) {
        put(1, group);
    }

    public void setReceiverCommands(ReceiverCommands group) {
        put(2, group);
    }

    public void setIntercomVolumeCommands(IntercomVolumeCommands group) {
        put(3, group);
    }
}
