/*
 * Holds one push message as flat fields plus three nested groups (camera, recording, sharing
 * admin). Those groups exist from construction and are never replaced, so callers fill and read
 * them through the getters without null checks. Receivers build the bean with the channel and push
 * type and then set the rest; XGBean.copyTo fills it from TPNS JSON. The bean is flattened into a
 * Parcel field by field, and CREATOR rebuilds it through the Parcel constructor, whose read order
 * must match writeToParcel's write order exactly.
 */
package com.ai.guard.vicohome.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message as the app handles it, whichever service delivered it: the message type
 * (1/2 motion, 101/102 share, 301 low battery, 401/402 plan), its texts, the camera, the
 * recording and the sharing admin it names. Travels in intents and bundles as a Parcelable.
 */
public class NotifyBean implements Parcelable {
    /**
     * Channel id and push type are set only by the constructors and have no setters, so they stay
     * fixed for the bean's life.
     */
    private String channelId;
    private String pushType;
    private String title;
    private String content;
    private int msgType;
    private int msgId;
    private int timestamp;
    private String traceId;
    private String videoEvent;
    /**
     * XGMessageReceiver puts a random int here.
     */
    private int notificationId;
    /**
     * Has no setter, so it is true only when read from a Parcel that carried 1; a bean built by
     * the public constructor keeps false.
     */
    private boolean supportMagicPix;
    /**
     * Created with the bean and never reassigned, so the Parcel constructor can write straight
     * into its fields and getDevice() never returns null.
     */
    private Device device = new Device();
    private Library library = new Library();
    private ShareInfo shareInfo = new ShareInfo();

    public NotifyBean(String channelId, String pushType) {
        this.channelId = channelId;
        this.pushType = pushType;
    }

    /**
     * Field initializers run before this body, so device, library and shareInfo already exist
     * here. Reads must follow writeToParcel one for one: a Parcel has no field names, so a swapped
     * or missing read shifts every later value into the wrong field.
     */
    protected NotifyBean(Parcel in) {
        channelId = in.readString();
        pushType = in.readString();
        title = in.readString();
        content = in.readString();
        msgType = in.readInt();
        msgId = in.readInt();
        timestamp = in.readInt();
        traceId = in.readString();
        videoEvent = in.readString();
        notificationId = in.readInt();
        // The boolean travels as an int: 1 gives true, any other value gives false.
        supportMagicPix = in.readInt() == 1;
        device.serialNumber = in.readString();
        device.deviceName = in.readString();
        library.imageUrl = in.readString();
        library.libraryId = in.readInt();
        shareInfo.adminEmail = in.readString();
        shareInfo.adminName = in.readString();
        shareInfo.adminPhone = in.readString();
    }

    /**
     * The nested groups are written flattened after the flat fields; null strings are allowed by
     * writeString and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(pushType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(msgType);
        dest.writeInt(msgId);
        dest.writeInt(timestamp);
        dest.writeString(traceId);
        dest.writeString(videoEvent);
        dest.writeInt(notificationId);
        dest.writeInt(supportMagicPix ? 1 : 0);
        dest.writeString(device.serialNumber);
        dest.writeString(device.deviceName);
        dest.writeString(library.imageUrl);
        dest.writeInt(library.libraryId);
        dest.writeString(shareInfo.adminEmail);
        dest.writeString(shareInfo.adminName);
        dest.writeString(shareInfo.adminPhone);
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<NotifyBean> CREATOR = new Creator<NotifyBean>() {
        @Override
        public NotifyBean createFromParcel(Parcel in) {
            return new NotifyBean(in);
        }

        @Override
        public NotifyBean[] newArray(int size) {
            return new NotifyBean[size];
        }
    };

    public String getChannelId() {
        return channelId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getVideoEvent() {
        return videoEvent;
    }

    public void setVideoEvent(String videoEvent) {
        this.videoEvent = videoEvent;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isSupportMagicPix() {
        return supportMagicPix;
    }

    public Device getDevice() {
        return device;
    }

    public Library getLibrary() {
        return library;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * Channel, push type, timestamp, device name, image URL and the admin's details are left out
     * of the text.
     */
    @Override
    public String toString() {
        return "NotifyBean{msgType=" + msgType + ", msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", traceId=" + traceId + ", videoEvent=" + videoEvent + ", sn=" + device.serialNumber
                + ", libraryId=" + library.libraryId + "}";
    }

    /**
     * NotifyBean's Parcel code reads and writes these private fields directly, which Java allows
     * for the enclosing class; other code goes through the setters.
     */
    public static class Device {
        private String serialNumber;
        private String deviceName;

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    public static class Library {
        private String imageUrl;
        /**
         * Stays 0 when the message had no library part (see XGBean.copyTo).
         */
        private int libraryId;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getLibraryId() {
            return libraryId;
        }

        public void setLibraryId(int libraryId) {
            this.libraryId = libraryId;
        }
    }

    public static class ShareInfo {
        private String adminEmail;
        private String adminName;
        private String adminPhone;

        public String getAdminEmail() {
            return adminEmail;
        }

        public void setAdminEmail(String adminEmail) {
            this.adminEmail = adminEmail;
        }

        public String getAdminName() {
            return adminName;
        }

        public void setAdminName(String adminName) {
            this.adminName = adminName;
        }

        public String getAdminPhone() {
            return adminPhone;
        }

        public void setAdminPhone(String adminPhone) {
            this.adminPhone = adminPhone;
        }
    }
}
