/*
 * Models a server reply offering choice lists for device form settings. getData gives
 * SettingOptionsData, whose DeviceFormOptions holds three lists: cooldown seconds, cooldown user
 * enable and video seconds. The lists are typed List<Object>, so their element types depend on
 * whatever fills them, and callers must cast each element before use.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SettingOptionsResponse extends BaseResponse {
    private SettingOptionsData data;

    public final SettingOptionsData getData() {
        return this.data;
    }

    public final void setData(SettingOptionsData settingOptionsData) {
        this.data = settingOptionsData;
    }

    public static final class SettingOptionsData implements JsonBean {
        private DeviceFormOptions deviceFormOptions;

        public final DeviceFormOptions getDeviceFormOptions() {
            return this.deviceFormOptions;
        }

        public final void setDeviceFormOptions(DeviceFormOptions deviceFormOptions) {
            this.deviceFormOptions = deviceFormOptions;
        }

        public static final class DeviceFormOptions implements JsonBean {
            /**
             * Maps the JSON key cooldown_in_s onto this camel-case field when Gson reads or writes
             * the object.
             */
            @SerializedName("cooldown_in_s")
            private List<Object> cooldownInS;
            /**
             * Null until set, like the other two lists; the setter keeps the passed list itself
             * rather than a copy.
             */
            private List<Object> cooldownUserEnable;
            private List<Object> videoSeconds;

            public final List<Object> getCooldownInS() {
                return this.cooldownInS;
            }

            public final List<Object> getCooldownUserEnable() {
                return this.cooldownUserEnable;
            }

            public final List<Object> getVideoSeconds() {
                return this.videoSeconds;
            }

            public final void setCooldownInS(List<Object> list) {
                this.cooldownInS = list;
            }

            public final void setCooldownUserEnable(List<Object> list) {
                this.cooldownUserEnable = list;
            }

            public final void setVideoSeconds(List<Object> list) {
                this.videoSeconds = list;
            }
        }
    }
}
