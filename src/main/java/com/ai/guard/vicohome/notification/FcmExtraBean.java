package com.ai.guard.vicohome.notification;

/** The "extras" JSON of an FCM data message (read by FcmMessageReceiver with fastjson). */
public class FcmExtraBean {
    public int timestamp;
    public String serialNumber;
    public String deviceName;
    public String adminEmail;
    public String adminName;
    public String thumbnailUrl;
}
