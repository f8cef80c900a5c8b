package com.ai.guard.vicohome.notification;

/**
 * The customerContent JSON that a TPNS notification carries in its tap URI (read by
 * NotifyClickActivity with fastjson).
 */
public class XGBean {
    public int msgId;
    public int type;
    public int timestamp;
    public String traceId;
    public String videoEvent;
    public Device device;
    public Library library;
    public ShareInfo shareInfo;

    public static class Device {
        public String serialNumber;
        public String deviceName;
    }

    public static class Library {
        public String imageUrl;
        public int libraryId;
    }

    public static class ShareInfo {
        public String adminEmail;
        public String adminName;
        public String adminPhone;
    }
}
