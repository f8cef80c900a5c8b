package com.ai.addxsettings.manager;

/** Picture flip on/off (videoFlipSwitch, read from the device's attributes). */
class FlipSwitchItem extends SwitchItem {
    FlipSwitchItem() {
        super(attribute("videoFlipSwitch"), "videoFlipSwitch");
    }
}
