/*
 * Models a server reply listing per-device icon records. getData gives FindIconData, whose devices
 * list holds DeviceIconInfo entries, each pairing a userSn with an icon and a small icon string.
 * Callers match records by userSn themselves; nothing here indexes the entries or checks for
 * duplicates.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

import java.util.List;

public final class FindIconResponse extends BaseResponse {
    private FindIconData data;

    public final FindIconData getData() {
        return this.data;
    }

    public final void setData(FindIconData findIconData) {
        this.data = findIconData;
    }

    public static final class FindIconData implements JsonBean {
        /**
         * Null until set; the setter keeps the caller's list object, not a copy.
         */
        private List<DeviceIconInfo> devices;

        public final List<DeviceIconInfo> getDevices() {
            return this.devices;
        }

        public final void setDevices(List<DeviceIconInfo> list) {
            this.devices = list;
        }
    }

    public static final class DeviceIconInfo implements JsonBean {
        /**
         * Both icon strings are stored without checks, and either can be null independently of the
         * other.
         */
        private String icon;
        private String smallIcon;
        private String userSn;

        public final String getIcon() {
            return this.icon;
        }

        public final String getSmallIcon() {
            return this.smallIcon;
        }

        public final String getUserSn() {
            return this.userSn;
        }

        public final void setIcon(String str) {
            this.icon = str;
        }

        public final void setSmallIcon(String str) {
            this.smallIcon = str;
        }

        public final void setUserSn(String str) {
            this.userSn = str;
        }
    }
}
