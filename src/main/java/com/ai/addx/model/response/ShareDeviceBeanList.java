/*
 * Holds no fields and only groups nested types. ShareDeviceBean is a share request with ids and
 * device and target details behind plain getters. HandlerBean extends it unchanged and is reused
 * by AllSharedRequestResponse.
 */
package com.ai.addx.model.response;

import com.ai.addx.model.JsonBean;

/** Device share requests. */
public class ShareDeviceBeanList {
    public static class ShareDeviceBean implements JsonBean {
        /**
         * id and targetId are ints, so they read 0 when unset.
         */
        public int id;
        public int targetId;
        public String shareId;
        public String deviceName;
        public String targetEmail;
        public String targetName;

        public int getId() {
            return id;
        }

        public int getTargetId() {
            return targetId;
        }

        public String getShareId() {
            return shareId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getTargetEmail() {
            return targetEmail;
        }

        public String getTargetName() {
            return targetName;
        }
    }

    /** A request shown for accepting or rejecting. */
    public static class HandlerBean extends ShareDeviceBean {
    }
}
