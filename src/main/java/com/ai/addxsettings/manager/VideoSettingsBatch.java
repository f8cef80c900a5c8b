/*
 * Holds the video page's four setting groups at fixed indexes, 0 to 3, with one setter per index;
 * the setters take the groups ready-built.
 */
package com.ai.addxsettings.manager;

/** The video settings page. */
public class VideoSettingsBatch extends RootCommand {
    public VideoSettingsBatch() {
        super(4);
    }

    public void setRecordingCommands(RecordingCommand group) {
        put(0, group);
    }

    public void setAntiFlickerCommands(AntiFlickerCommands group) {
        put(1, group);
    }

    public void setNightVisionCommands(NightVisionCommands group) {
        put(2, group);
    }

    public void setAVLinkageCommands(AVLinkageCommand group) {
        put(3, group);
    }
}
