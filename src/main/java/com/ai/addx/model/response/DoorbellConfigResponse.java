/*
 * Models a server reply that nests a settings object two levels deep. getData gives
 * DoorbellConfigData, whose getDoorbellConfig gives DoorbellConfigSettings holding one toggle.
 * Either level can be null if it is never set.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

public final class DoorbellConfigResponse extends BaseResponse {
    private DoorbellConfigData data;

    public final DoorbellConfigData getData() {
        return this.data;
    }

    public final void setData(DoorbellConfigData doorbellConfigData) {
        this.data = doorbellConfigData;
    }

    public static final class DoorbellConfigData implements JsonBean {
        private DoorbellConfigSettings doorbellConfig;

        public final DoorbellConfigSettings getDoorbellConfig() {
            return this.doorbellConfig;
        }

        public final void setDoorbellConfig(DoorbellConfigSettings doorbellConfigSettings) {
            this.doorbellConfig = doorbellConfigSettings;
        }
    }

    public static final class DoorbellConfigSettings implements JsonBean {
        /**
         * Starts as FALSE so a new object reads as off. The setter also accepts null, and the
         * getter then returns null, so callers unboxing it still need a null check.
         */
        private Boolean alarmWhenRemoveToggleOn = Boolean.FALSE;

        public final Boolean getAlarmWhenRemoveToggleOn() {
            return this.alarmWhenRemoveToggleOn;
        }

        public final void setAlarmWhenRemoveToggleOn(Boolean bool) {
            this.alarmWhenRemoveToggleOn = bool;
        }
    }
}
