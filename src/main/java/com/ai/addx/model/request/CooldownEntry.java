package com.ai.addx.model.request;

import com.ai.addx.model.JsonBean;

/** Shooting interval of a device. */
public class CooldownEntry extends BaseEntry {
    public String serialNumber;
    public Cooldown cooldown;

    public CooldownEntry(String serialNumber, Cooldown cooldown) {
        this.serialNumber = serialNumber;
        this.cooldown = cooldown;
    }

    public static class Cooldown implements JsonBean {
        public boolean userEnable;
        /** seconds */
        public int value;
        /** Whether the camera has the cool-down setting (read back with the config). */
        public Boolean isDeviceSupport;

        public void setUserEnable(boolean userEnable) {
            this.userEnable = userEnable;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
