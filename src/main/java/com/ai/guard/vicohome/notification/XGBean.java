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

    /** Copies the message into the bean; the nested device, library and share fields only when present. */
    public void copyTo(NotifyBean notifyBean) {
        notifyBean.setMsgId(msgId);
        notifyBean.setMsgType(type);
        notifyBean.setTimestamp(timestamp);
        notifyBean.setTraceId(traceId);
        notifyBean.setVideoEvent(videoEvent);
        if (device != null) {
            notifyBean.getDevice().setSerialNumber(device.serialNumber);
            notifyBean.getDevice().setDeviceName(device.deviceName);
        }
        if (library != null) {
            notifyBean.getLibrary().setImageUrl(library.imageUrl);
            notifyBean.getLibrary().setLibraryId(library.libraryId);
        }
        if (shareInfo != null) {
            notifyBean.getShareInfo().setAdminEmail(shareInfo.adminEmail);
            notifyBean.getShareInfo().setAdminName(shareInfo.adminName);
            notifyBean.getShareInfo().setAdminPhone(shareInfo.adminPhone);
        }
    }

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
