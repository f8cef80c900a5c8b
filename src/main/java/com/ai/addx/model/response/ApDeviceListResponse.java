/*
 * Models a server reply carrying a list of device records. The outer response holds
 * DeviceListData, whose list holds ApDeviceInfo entries with name, firmware, language, time zone,
 * network, password, settings and serial fields. Every accessor returns or stores the value as is.
 * setList keeps the passed list object itself, so changes made through getList are seen by every
 * holder of that list.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

import java.util.List;

public final class ApDeviceListResponse extends BaseResponse {
    private DeviceListData data;

    public final DeviceListData getData() {
        return this.data;
    }

    public final void setData(DeviceListData data) {
        this.data = data;
    }

    /**
     * Unlike ApDeviceInfo, this wrapper does not implement JsonBean. Its list stays null when
     * never set, so code that iterates getList must check for null first.
     */
    public static final class DeviceListData {
        private List<ApDeviceInfo> list;

        public final List<ApDeviceInfo> getList() {
            return this.list;
        }

        public final void setList(List<ApDeviceInfo> list) {
            this.list = list;
        }
    }

    public static final class ApDeviceInfo implements JsonBean {
        /**
         * This is a primitive int, so a value that is never set reads as 0 rather than null. That
         * 0 cannot be told apart from a real zero level.
         */
        private int batteryLevel;
        private String deviceName;
        private String firmwareId;
        private String language;
        /**
         * This is also a primitive int and defaults to 0 when never set.
         */
        private int lastAct;
        private String password;
        /**
         * Kept as one opaque string; nothing here parses it.
         */
        private String settings;
        private String sn;
        private String ssid;
        private String timeZone;
        private String userSn;

        public final int getBatteryLevel() {
            return this.batteryLevel;
        }

        public final String getDeviceName() {
            return this.deviceName;
        }

        public final String getFirmwareId() {
            return this.firmwareId;
        }

        public final String getLanguage() {
            return this.language;
        }

        public final int getLastAct() {
            return this.lastAct;
        }

        public final String getPassword() {
            return this.password;
        }

        public final String getSettings() {
            return this.settings;
        }

        public final String getSn() {
            return this.sn;
        }

        public final String getSsid() {
            return this.ssid;
        }

        public final String getTimeZone() {
            return this.timeZone;
        }

        public final String getUserSn() {
            return this.userSn;
        }

        public final void setBatteryLevel(int i) {
            this.batteryLevel = i;
        }

        public final void setDeviceName(String str) {
            this.deviceName = str;
        }

        public final void setFirmwareId(String str) {
            this.firmwareId = str;
        }

        public final void setLanguage(String str) {
            this.language = str;
        }

        public final void setLastAct(int i) {
            this.lastAct = i;
        }

        public final void setPassword(String str) {
            this.password = str;
        }

        public final void setSettings(String str) {
            this.settings = str;
        }

        public final void setSn(String str) {
            this.sn = str;
        }

        public final void setSsid(String str) {
            this.ssid = str;
        }

        public final void setTimeZone(String str) {
            this.timeZone = str;
        }

        public final void setUserSn(String str) {
            this.userSn = str;
        }
    }
}
